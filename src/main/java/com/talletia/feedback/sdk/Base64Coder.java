package com.talletia.feedback.sdk;

/**
 * Shared state of the Base64 encoder and decoder.
 */
abstract class Base64Coder {
    /**
     * Encoder/decoder output
     */
    public byte[] output;

    /**
     * Number of bytes written to output
     */
    public int outputLength;

}
