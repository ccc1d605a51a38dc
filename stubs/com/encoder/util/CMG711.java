package com.encoder.util;

/**
 * Replacement for the camera library's G.711 encoder, which no registry serves: it encodes 16-bit
 * little-endian PCM to G.711 A-law, one byte per sample.
 */
public class CMG711 {

	/**
	 * Encodes len bytes of PCM from in[offset] into out; returns the number of bytes written.
	 */
	public int encode(byte[] in, int offset, int len, byte[] out) {
		int n = Math.min(len / 2, out.length);
		for (int i = 0; i < n; i++) {
			int sample = (short) ((in[offset + 2 * i] & 0xFF) | (in[offset + 2 * i + 1] << 8));
			out[i] = linearToALaw(sample);
		}
		return n;
	}

	private static byte linearToALaw(int pcm) {
		int sign = (pcm >= 0) ? 0x80 : 0;
		if (pcm < 0)
			pcm = -pcm - 1;
		if (pcm > 32635)
			pcm = 32635;
		int exponent = 7;
		for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1)
			exponent--;
		int mantissa = (exponent == 0) ? (pcm >> 4) & 0x0F : (pcm >> (exponent + 3)) & 0x0F;
		return (byte) ((sign | (exponent << 4) | mantissa) ^ 0x55);
	}
}
