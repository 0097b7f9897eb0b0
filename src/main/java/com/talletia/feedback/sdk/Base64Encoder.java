package com.talletia.feedback.sdk;

import java.util.Arrays;
import java.util.Base64;

/**
 * Base64 encoder for Base64Codec. Flags as android.util.Base64: NO_PADDING 1, NO_WRAP 2, CRLF 4,
 * URL_SAFE 8. Base64Codec passes NO_WRAP and URL_SAFE, so no line is wrapped; doNewline and doCrlf
 * tell it so when it sizes the output.
 */
class Base64Encoder extends Base64Coder {
    public final boolean doPadding;
    public final boolean doNewline;
    public final boolean doCrlf;
    private final boolean urlSafe;

    public Base64Encoder(int flags, byte[] output) {
        this.output = output;
        doPadding = (flags & 1) == 0;
        doNewline = (flags & 2) == 0;
        doCrlf = (flags & 4) != 0;
        urlSafe = (flags & 8) != 0;
    }

    /** Encodes len bytes of input into output; returns false if output is too small. */
    public boolean process(byte[] input, int offset, int len, boolean finish) {
        Base64.Encoder encoder = urlSafe ? Base64.getUrlEncoder() : Base64.getEncoder();
        if (!doPadding) {
            encoder = encoder.withoutPadding();
        }
        byte[] chars = encoder.encode(Arrays.copyOfRange(input, offset, offset + len));
        if (output == null || chars.length > output.length) {
            return false;
        }
        System.arraycopy(chars, 0, output, 0, chars.length);
        outputLength = chars.length;
        return true;
    }
}
