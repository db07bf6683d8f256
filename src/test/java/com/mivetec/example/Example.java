/*
 * Calls each library helper once under Robolectric and prints what comes back; with no assertions,
 * only an exception can fail it. The bitmap steps chain: the rotated bitmap is scaled and the
 * first one is saved. The TimeUtil lines depend on whatever HTTP proxy the JVM was started with.
 */
package com.mivetec.example;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.mivetec.es.communicate.utils.CommonUtils;
import com.mivetec.esbasic.BitmapUtils;
import com.mivetec.esbasic.IdGenerateUtils;
import com.mivetec.esbasic.TimeUtil;

/**
 * The library used as a caller would, under Robolectric: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		byte[] nv21 = { 16, 116, 116, 16, (byte) 138, 108 };
		byte[] rgb = new byte[12];
		BitmapUtils.NV21ToRGB(nv21, rgb, 2, 2);
		System.out.println("NV21ToRGB 2x2: " + Arrays.toString(rgb));

		Bitmap bitmap = BitmapUtils.createMyBitmap(new int[] { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF, 0xFF000000, 0xFF808080 }, 3, 2);
		Bitmap rotated = BitmapUtils.getRotateBitmap(bitmap, 90);
		System.out.printf("createMyBitmap %dx%d, getRotateBitmap 90: %dx%d, top-left %08X, bottom-left %08X%n", bitmap.getWidth(),
				bitmap.getHeight(), rotated.getWidth(), rotated.getHeight(), rotated.getPixel(0, 0), rotated.getPixel(0, 2));
		Bitmap scaled = BitmapUtils.scaleBitmap(rotated, 4, 6);
		System.out.printf("scaleBitmap: %dx%d, top-left %08X, input recycled %b%n", scaled.getWidth(), scaled.getHeight(),
				scaled.getPixel(0, 0), rotated.isRecycled());

		Context context = RuntimeEnvironment.getApplication();
		// No density qualifier is set, so these use Robolectric's default density, not the xhdpi
		// scale of BitmapUtilsTest.
		System.out.println("dip2px(10) = " + BitmapUtils.dip2px(context, 10) + ", px2dip(30) = " + BitmapUtils.px2dip(context, 30));

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 4000;
		options.outHeight = 3000;
		// Both ratios are 5, so which one the method prefers doesn't show here.
		System.out.println("calculateInSampleSize 4000x3000 for 800x600: " + BitmapUtils.calculateInSampleSize(options, 800, 600));

		BitmapUtils.saveImage(bitmap);
		for (File file : new File(Environment.getExternalStorageDirectory(), "Boohee").listFiles()) {
			System.out.println("saveImage: " + file + ", " + file.length() + " bytes");
		}

		System.out.println("CommonUtils message ids " + CommonUtils.generateMessageId() + ", " + CommonUtils.generateMessageId()
				+ "; blob ids " + CommonUtils.generateBlobId() + ", " + CommonUtils.generateBlobId());
		System.out.println("IdGenerateUtils message ids " + IdGenerateUtils.generateMessageId() + ", " + IdGenerateUtils.generateMessageId());
		System.out.println("toByteArray: " + Arrays.toString(CommonUtils.toByteArray(new ByteArrayInputStream(new byte[] { 1, 2, 3 }))));

		Timestamp server = TimeUtil.getSystemTime();
		// Prints null when the reply holds no time.
		System.out.println("TimeUtil.getSystemTime: " + server);
		long now = System.currentTimeMillis();
		// With no reachable service both lines print false; with a server giving the current time,
		// the hour-old deadline is over and the future one is not.
		System.out.println("isTimeover(an hour ago): " + TimeUtil.isTimeover(new Timestamp(now - 3600000)));
		System.out.println("isTimeover(in an hour): " + TimeUtil.isTimeover(new Timestamp(now + 3600000)));
	}
}
