/*
 * Pins BitmapUtils' results under Robolectric with tiny hand-made images whose expected bytes and
 * pixels can be worked out by hand, so a change of orientation, channel order, rounding or
 * argument checking shows up as a mismatch. The pixels and expected helpers let one list of source
 * indices describe a whole RGB24 rotation or mirror.
 */
package com.mivetec.esbasic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

	private static final int RED = 0xFFFF0000;
	private static final int GREEN = 0xFF00FF00;
	private static final int BLUE = 0xFF0000FF;

	@Test
	public void nv21FrameBecomesRgb24() {
		// 2x2 frame: Y 16,116 / 116,16 and one V,U pair (138, 108)
		byte[] nv21 = { 16, 116, 116, 16, (byte) 138, 108 };
		byte[] rgb = new byte[12];
		BitmapUtils.NV21ToRGB(nv21, rgb, 2, 2);
		// These agree with BT.601 truncated and clamped to 0..255: for Y 116 with V,U 138,108, R =
		// 116.4 + 1.596·10 ≈ 132 and B = 116.4 − 2.018·20 ≈ 76; for Y 16, G and B go negative and
		// become 0.
		assertArrayEquals(new byte[] { 15, 0, 0, (byte) 132, 116, 76, (byte) 132, 116, 76, 15, 0, 0 }, rgb);
	}

	@Test
	public void nv21RefusesNullOrShortBuffers() {
		refused(null, new byte[12]);
		refused(new byte[6], null);
		// A 2x2 frame needs 2·2·3/2 = 6 NV21 bytes and 2·2·3 = 12 RGB bytes, so 5 and 11 are each
		// one short.
		refused(new byte[5], new byte[12]);
		refused(new byte[6], new byte[11]);
	}

	private static void refused(byte[] nv21, byte[] rgb) {
		try {
			BitmapUtils.NV21ToRGB(nv21, rgb, 2, 2);
			fail("accepted");
		} catch (NullPointerException | IllegalArgumentException expected) {
		}
	}

	@Test
	public void bitmapsAreMadeFromArgbPixels() {
		int[] pixels = { RED, GREEN, BLUE, 0xFFFFFFFF };
		Bitmap mine = BitmapUtils.createMyBitmap(pixels, 2, 2);
		Bitmap bgr = BitmapUtils.createBGRBitMap(pixels, 2, 2);
		// Pixels fill row by row, so index 1 lands at (1,0) and index 2 at (0,1); the BGR variant
		// reads back the same ARGB values.
		assertEquals(GREEN, mine.getPixel(1, 0));
		assertEquals(BLUE, mine.getPixel(0, 1));
		assertEquals(GREEN, bgr.getPixel(1, 0));
		assertEquals(BLUE, bgr.getPixel(0, 1));
		assertNull(BitmapUtils.createBGRBitMap(new int[3], 2, 2));
	}

	@Test
	public void cropKeepsTheDisplayProportionsCentred() {
		// Each rect is the largest centred region of the source with the display's aspect ratio: a
		// square display on 480x640 keeps 480 rows from (640 − 480) / 2 = 80, and 300x600 on
		// 600x800 keeps 400 columns from (600 − 400) / 2 = 100.
		assertEquals(new Rect(0, 80, 480, 560), BitmapUtils.cropSrcmap(480, 640, 100, 100));
		assertEquals(new Rect(100, 0, 500, 800), BitmapUtils.cropSrcmap(600, 800, 300, 600));
		assertEquals(new Rect(80, 0, 720, 480), BitmapUtils.cropSrcmap(800, 480, 640, 480));
		assertEquals(new Rect(0, 0, 480, 640), BitmapUtils.cropSrcmap(480, 640, 480, 640));
	}

	@Test
	public void bitmapIsRotatedAndScaled() {
		Bitmap input = BitmapUtils.createMyBitmap(new int[] { RED, GREEN }, 2, 1);
		Bitmap rotated = BitmapUtils.getRotateBitmap(input, 90);
		assertEquals(1, rotated.getWidth());
		assertEquals(2, rotated.getHeight());
		// RED above GREEN matches a clockwise quarter turn.
		assertEquals(RED, rotated.getPixel(0, 0));
		assertEquals(GREEN, rotated.getPixel(0, 1));

		Bitmap scaled = BitmapUtils.scaleBitmap(input, 4, 2);
		assertEquals(4, scaled.getWidth());
		assertEquals(2, scaled.getHeight());
		assertEquals(RED, scaled.getPixel(0, 0));
		assertEquals(GREEN, scaled.getPixel(3, 1));
		assertTrue(input.isRecycled());
		assertNull(BitmapUtils.scaleBitmap(null, 4, 2));
		// Scaled to its own size, an immutable bitmap comes back as itself and must stay usable.
		Bitmap same = BitmapUtils.createMyBitmap(new int[] { RED, GREEN }, 2, 1);
		// If the scaled result is the input itself, recycling the input would recycle the result
		// too.
		assertEquals(GREEN, BitmapUtils.scaleBitmap(same, 2, 1).getPixel(1, 0));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void dpAndPxFollowTheDensity() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(20, BitmapUtils.dip2px(context, 10));
		// xhdpi scales by 2: 21 px is 10.5 dp, returned as 11, so the result is rounded, not
		// truncated.
		assertEquals(11, BitmapUtils.px2dip(context, 21));
	}

	// Buffers of rows of 'height' pixels; pixel i holds the bytes 3i, 3i+1, 3i+2.
	private static byte[] pixels(int count) {
		byte[] data = new byte[count * 3];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		return data;
	}

	private static byte[] expected(boolean swapRB, int... order) {
		byte[] data = new byte[order.length * 3];
		for (int i = 0; i < order.length; i++) {
			// Output pixel i is source pixel order[i]; swapRB trades its first and third bytes.
			data[i * 3] = (byte) (order[i] * 3 + (swapRB ? 2 : 0));
			data[i * 3 + 1] = (byte) (order[i] * 3 + 1);
			data[i * 3 + 2] = (byte) (order[i] * 3 + (swapRB ? 0 : 2));
		}
		return data;
	}

	@Test
	public void rgb24BuffersAreRotatedMirroredAndFlipped() {
		byte[] out = new byte[18];
		// rows P0 P1 P2 / P3 P4 P5
		BitmapUtils.rgb24Rotate90(pixels(6), out, 3, 2);
		// Rows P2 P5 / P1 P4 / P0 P3 with bytes kept: a counter-clockwise turn.
		assertArrayEquals(expected(false, 2, 5, 1, 4, 0, 3), out);
		BitmapUtils.rgb24Rotate(pixels(6), out, 3, 2);
		// Rows P3 P0 / P4 P1 / P5 P2 with R and B swapped: a clockwise turn; the next call mirrors
		// each row, also swapping.
		assertArrayEquals(expected(true, 3, 0, 4, 1, 5, 2), out);
		BitmapUtils.rgbReverse(pixels(6), out, 3, 2);
		assertArrayEquals(expected(true, 2, 1, 0, 5, 4, 3), out);
		// three rows P0 P1 / P2 P3 / P4 P5, upside down
		BitmapUtils.rgbupAndDown(pixels(6), out, 2, 3);
		assertArrayEquals(expected(true, 4, 5, 2, 3, 0, 1), out);
	}

	@Test
	public void sampleSizeFollowsTheLargerRatio() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 400;
		options.outHeight = 300;
		// 400/100 = 4 beats 300/100 = 3.
		assertEquals(4, BitmapUtils.calculateInSampleSize(options, 100, 100));
		assertEquals(1, BitmapUtils.calculateInSampleSize(options, 400, 300));
	}

	@Test
	public void imageIsSavedAsJpegInBoohee() throws Exception {
		BitmapUtils.saveImage(BitmapUtils.createMyBitmap(new int[] { RED, GREEN, BLUE, RED, GREEN, BLUE }, 3, 2));
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Boohee").listFiles();
		// One file holds only if the folder started empty for this test.
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
		byte[] jpeg = Files.readAllBytes(saved[0].toPath());
		Bitmap read = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(3, read.getWidth());
		assertEquals(2, read.getHeight());
	}
}
