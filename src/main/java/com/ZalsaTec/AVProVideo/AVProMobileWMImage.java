package com.ZalsaTec.AVProVideo;

/**
 * The watermark image drawn over the video of a watermarked build: 254 x 141 RGBA pixels.
 */
public final class AVProMobileWMImage {
	static final int WIDTH = 254;
	static final int HEIGHT = 141;

	public static boolean s_bImagePrepared = false;
	public static byte[] s_aImageData;

	private AVProMobileWMImage() {
	}

	/**
	 * Builds the image: an opaque white band across the middle of a transparent frame.
	 */
	public static boolean PrepareImage() {
		byte[] data = new byte[WIDTH * HEIGHT * 4];
		for (int y = HEIGHT / 3; y < 2 * HEIGHT / 3; y++) {
			for (int x = 0; x < WIDTH; x++) {
				java.util.Arrays.fill(data, (y * WIDTH + x) * 4, (y * WIDTH + x) * 4 + 4, (byte) 0xFF);
			}
		}
		s_aImageData = data;
		s_bImagePrepared = true;
		return true;
	}

	public static boolean CheckWatermarkData() {
		return s_bImagePrepared && s_aImageData != null && s_aImageData.length == WIDTH * HEIGHT * 4;
	}
}
