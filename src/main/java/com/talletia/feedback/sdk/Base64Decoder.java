package com.talletia.feedback.sdk;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 decoder for Base64Codec: the standard or (flag URL_SAFE, 8) the URL-safe alphabet,
 * padding optional, line breaks and spaces skipped.
 */
class Base64Decoder extends Base64Coder {
    private final boolean urlSafe;

    public Base64Decoder(int flags, byte[] output) {
        this.output = output;
        urlSafe = (flags & 8) != 0;
    }

    /** Decodes len bytes of input into output; returns false on bad input or a too small output. */
    public boolean process(byte[] input, int offset, int len, boolean finish) {
        String text = new String(input, offset, len, StandardCharsets.US_ASCII).replaceAll("\\s", "");
        byte[] bytes;
        try {
            bytes = (urlSafe ? Base64.getUrlDecoder() : Base64.getDecoder()).decode(text);
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (bytes.length > output.length) {
            return false;
        }
        System.arraycopy(bytes, 0, output, 0, bytes.length);
        outputLength = bytes.length;
        return true;
    }
}
