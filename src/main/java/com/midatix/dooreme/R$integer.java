package com.midatix.dooreme;

/**
 * Resource id 0x7F0C0000, not the integer itself; read the value with Resources.getInteger.
 */
public final class R$integer {
    public static final int appwidgetHotwordNum = 2131492864;
}
