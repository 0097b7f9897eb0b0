package com.midatix.dooreme;

/**
 * Theme ids, type 0x0D. setTheme must run before setContentView to take effect.
 */
public final class R$style {
    public static final int CaptureTheme = 2131558402;
    public static final int Theme_Dialog = 2131558401;
    public static final int Theme_Transparent = 2131558400;
}
