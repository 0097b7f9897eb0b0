/*
 * Builds the 44-byte little-endian RIFF/WAVE header for uncompressed PCM audio. The static
 * buildWavHeader writes the chunk ids, sizes and format fields in order into an in-memory stream
 * through three small helpers, and returns null only if an IOException is caught.
 */
package cn.gardario.asr.assets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WavHeader {
	private static char riffId[] = { 'R', 'I', 'F', 'F' };
	private static char waveId[] = { 'W', 'A', 'V', 'E' };
	private static char fmtId[] = { 'f', 'm', 't', ' ' };
	private static int fmtChunkSize = 16;
	private static short pcmFormatTag = 1;
	/**
	 * This is shared by every header built, and its value sets both the bits field and the block
	 * alignment.
	 */
	public static short bitsPerSample = 16;
	private static char dataId[] = { 'd', 'a', 't', 'a' };
	public short channelCount = 1; // monaural
	public short sampleRate = 16000;

	/**
	 * Writes i as four little-endian bytes, where each shift-then-cast keeps one byte; for
	 * example, 0x11223344 is written as 44 33 22 11.
	 */
	private static void writeInt(ByteArrayOutputStream o, int i)
			throws IOException {
		byte[] b = new byte[4];
		b[3] = (byte) (i >> 24);
		b[2] = (byte) ((i << 8) >> 24);
		b[1] = (byte) ((i << 16) >> 24);
		b[0] = (byte) i;
		o.write(b);
	}

	private static void writeShort(ByteArrayOutputStream o, short s)
			throws IOException {
		byte[] b = new byte[2];
		b[1] = (byte) (s >> 8);
		b[0] = (byte) ((s << 8) >> 8);
		o.write(b);
	}

	/**
	 * Writes only the low byte of each char, which is enough to hold each ASCII chunk id whole.
	 */
	private static void writeChars(ByteArrayOutputStream o, char[] cs) {
		for (int i = 0; i < cs.length; i++) {
			o.write(cs[i]);
		}
	}

	/**
	 * @param dataSize
	 *            in bytes
	 */
	public static byte[] buildWavHeader(int dataSize, int channelNumber,
			int sampleRate) {
		byte[] header = null;
		try {
			short uFramesAlign = (short) ((bitsPerSample * channelNumber) / 8);
			ByteArrayOutputStream wavHeader = new ByteArrayOutputStream();
			writeChars(wavHeader, riffId);
			// The RIFF size counts everything after this field: the 36 remaining header bytes plus
			// the data.
			writeInt(wavHeader, dataSize + 36);
			writeChars(wavHeader, waveId);
			writeChars(wavHeader, fmtId);
			writeInt(wavHeader, fmtChunkSize);
			writeShort(wavHeader, pcmFormatTag);
			writeShort(wavHeader, (short) channelNumber);
			writeInt(wavHeader, sampleRate);
			// For byte rate, 16-bit mono at 16000 Hz gives an alignment of 2, so this field is
			// 32000 bytes per second.
			writeInt(wavHeader, uFramesAlign * sampleRate);
			writeShort(wavHeader, uFramesAlign);
			writeShort(wavHeader, bitsPerSample);
			writeChars(wavHeader, dataId);
			writeInt(wavHeader, dataSize);
			wavHeader.flush();
			header = wavHeader.toByteArray();
			wavHeader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return header;
	}
}
