package com.talletia.feedback.sdk;

import android.util.Base64;

/**
 * <br>Class name: Base64Codec
 */
public class Base64Codec {

    private Base64Codec() {
    }

    /**
     * Decodes a BASE64-encoded value into its unencoded (raw binary) form.
     *
     * @param encoded the BASE64-encoded string
     * @param flags   not used
     * @return raw bytes
     * @throws IllegalArgumentException if the string is not correctly-encoded
     */
    public static byte[] decode(String encoded, int flags) {
        byte[] input = encoded.getBytes();
        Base64Decoder decoder = new Base64Decoder(Base64.NO_WRAP | Base64.URL_SAFE, new byte[input.length * 3 / 4]);

        if (!decoder.process(input, 0, input.length, true)) {
            throw new IllegalArgumentException("bad base-64");
        }

        // Maybe we got lucky and allocated exactly enough output space.
        if (decoder.outputLength == decoder.output.length) {
            return decoder.output;
        }

        // Need to shorten the array, so allocate a new one of the
        // right size and copy.
        byte[] temp = new byte[decoder.outputLength];
        System.arraycopy(decoder.output, 0, temp, 0, decoder.outputLength);
        return temp;
    }

    /**
     * Encodes raw bytes into their BASE64-encoded form.
     *
     * @param input the data to encode.
     * @param flags not used
     */
    public static byte[] encode(byte[] input, int flags) {
        final int offset = 0;
        final int len = input.length;

        Base64Encoder encoder = new Base64Encoder(Base64.NO_WRAP | Base64.URL_SAFE, null);

        // Compute the exact length of the encoded output.
        int output_len = len / 3 * 4;

        // Account for the tail of the data and the padding bytes, if any.
        if (encoder.doPadding) {
            if (len % 3 > 0) {
                output_len += 4;
            }
        } else {
            switch (len % 3) {
                case 0:
                    break;
                case 1:
                    output_len += 2;
                    break;
                case 2:
                    output_len += 3;
                    break;
            }
        }

        // Account for the newlines, if any.
        if (encoder.doNewline && len > 0) {
            output_len += ((len - 1) / 57 + 1) *
                    (encoder.doCrlf ? 2 : 1);
        }

        encoder.output = new byte[output_len];
        encoder.process(input, offset, len, true);

        assert encoder.outputLength == output_len;

        return encoder.output;
    }

}
