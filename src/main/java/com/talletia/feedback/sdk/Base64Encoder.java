package com.talletia.feedback.sdk;

/**
 * Base64 encoder for Base64Codec. Flags as android.util.Base64: NO_PADDING 1, NO_WRAP 2, CRLF 4,
 * URL_SAFE 8. Lines are wrapped after 76 characters unless NO_WRAP is set.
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
        java.util.Base64.Encoder encoder = urlSafe ? java.util.Base64.getUrlEncoder() : java.util.Base64.getEncoder();
        if (!doPadding) {
            encoder = encoder.withoutPadding();
        }
        byte[] chars = encoder.encode(java.util.Arrays.copyOfRange(input, offset, offset + len));
        byte[] newline = doCrlf ? new byte[] {'\r', '\n'} : new byte[] {'\n'};
        outputLength = 0;
        for (int at = 0; at < chars.length; at += 76) {
            int n = Math.min(76, chars.length - at);
            if (!put(chars, at, n) || (doNewline && !put(newline, 0, newline.length))) {
                return false;
            }
        }
        return true;
    }

    private boolean put(byte[] from, int at, int n) {
        if (output == null || outputLength + n > output.length) {
            return false;
        }
        System.arraycopy(from, at, output, outputLength, n);
        outputLength += n;
        return true;
    }
}
