/*
 * Converts and reshapes raw image data for Android bitmaps. NV21ToRGB decodes a YUV frame into
 * packed 3-byte pixels with integer arithmetic, and the private converters pack 3-byte pixels into
 * opaque ARGB ints. The rgb24 methods rotate, mirror or reorder packed 24-bit buffers, and most of
 * them also swap the first and third byte of each pixel. The other helpers compute centered crop
 * rectangles, decode sample sizes and dp/px values, and they also rotate, scale or save Bitmap
 * objects. The static channel index fields set where red, green and blue sit in a pixel, both for
 * the decoder's writes and for convertByteToColor's reads.
 */
package com.mivetec.esbasic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * 位图常规处理函数支持类,该类包含了一些有关图片处理的公用函数
 */
public class BitmapUtils {
	/**
	 * Byte offsets of each channel inside a 3-byte pixel; NV21ToRGB writes with them and
	 * convertByteToColor reads with them, so a change reorders both together.
	 */
	private static byte blueIndex = 2;
	private static byte greenIndex = 1;
	private static byte redIndex = 0;

	public static void NV21ToRGB(byte[] yuv420sp, byte[] rgbBuf, int width, int height) {

		// frameSize is both the pixel count and the offset where chroma bytes begin after the Y
		// plane; for 4x2, rgbBuf needs 24 bytes and yuv420sp 12.
		int frameSize = width * height;
		Objects.requireNonNull(rgbBuf, "buffer 'rgbBuf' is null");
		if (rgbBuf.length < frameSize * 3) {
			throw new IllegalArgumentException("buffer 'rgbBuf' size " + rgbBuf.length + " < minimum " + frameSize * 3);
		}
		Objects.requireNonNull(yuv420sp, "buffer 'yuv420sp' is null");
		if (yuv420sp.length < frameSize * 3 / 2) {
			throw new IllegalArgumentException("buffer 'yuv420sp' size " + yuv420sp.length
					+ " < minimum " + frameSize * 3 / 2);
		}
		int yIndex = 0;
		int x, y;
		int r, g, b;
		int y1192, y2;
		// Channel values stay scaled by 1024 until the final >>10, so clamping at 2^18-1 means at
		// most 255 after the shift.
		int maxChannelValue = (1 << 18) - 1;
		int bppIndex = 0;

		for (y = 0; y < height; y++) {
			// 每两行像素共用一行交错存放的V/U数据
			int uvIndex = (y >> 1) * width + frameSize;
			int u1 = 0, v1 = 0;

			for (x = 0; x < width; x++, bppIndex++) {
				y1192 = yuv420sp[yIndex] & 255;
				// Luma is offset by 16 and floored at 0, so every input below 16 decodes as zero
				// luma.
				y1192 -= 16;
				if (y1192 < 0) {
					y1192 = 0;
				}

				// A chroma pair is read only on even columns, V first and then U, so each pair
				// serves two neighbouring pixels.
				if ((x & 1) == 0) {
					v1 = yuv420sp[uvIndex++] & 255;
					v1 -= 128;
					u1 = yuv420sp[uvIndex++] & 255;
					u1 -= 128;
				}

				// Example: Y=16 with U=V=128 gives y1192=0 and zero chroma, so r=g=b=0; Y=235
				// gives 219*1192=261048, which becomes 254 after >>10.
				y2 = y1192 * 1192;
				r = y2 + v1 * 1634;
				g = y2 - v1 * 833 - u1 * 400;
				b = y2 + u1 * 2066;

				if (r < 0) {
					r = 0;
				} else if (r > maxChannelValue) {
					r = maxChannelValue;
				}

				if (g < 0) {
					g = 0;
				} else if (g > maxChannelValue) {
					g = maxChannelValue;
				}

				if (b < 0) {
					b = 0;
				} else if (b > maxChannelValue) {
					b = maxChannelValue;
				}

				// The byte cast can't wrap, because the clamping above caps the shifted value at
				// 255.
				rgbBuf[bppIndex * 3 + redIndex] = (byte) (r >> 10);
				rgbBuf[bppIndex * 3 + greenIndex] = (byte) (g >> 10);
				rgbBuf[bppIndex * 3 + blueIndex] = (byte) (b >> 10);

				yIndex++;
			}
		}
	}

	/**
	 * The ints are taken as row-major ARGB with a stride of width; any exception from bitmap
	 * creation is swallowed and null is returned.
	 */
	public static Bitmap createBGRBitMap(int[] BGRData, int width, int height) {
		try {
			return Bitmap.createBitmap(BGRData, 0, width, width, height, Bitmap.Config.ARGB_8888);
		} catch (Exception ex) {
			return null;
		}
	}
	
	
	/**
	 * 计算原图被截取的范围
	 */
	public static Rect cropSrcmap(int imgWidth, int imgHeight, int showWidth, int showHeight){
		// Returns the largest centered region of the image that has the display's aspect ratio,
		// using truncating integer division; showWidth and showHeight must be nonzero because both
		// are divisors.
		int left = 0, top;
		int cropWidth = imgWidth;
		int cropHeight = imgHeight;
		
		// Landscape images first try keeping the full width and trimming the height. Example:
		// 1920x1080 shown at 1080x1080 needs height 1920, which is too tall, so the code keeps the
		// full height, computes width 1080 and left 420, and returns (420,0,1500,1080).
		if(imgWidth > imgHeight ){
			int scaleHeight = imgWidth * showHeight;
			scaleHeight /= showWidth;
			if(imgHeight > scaleHeight){
				top = (imgHeight - scaleHeight) / 2;
				cropHeight = scaleHeight;
			}else{
				int scaleWidth = showWidth * imgHeight;
				scaleWidth /= showHeight;
				left = (imgWidth - scaleWidth) / 2;
				cropWidth = scaleWidth;
				top = 0;
			}
			
		}else{
			// Portrait or square images mirror this, first trying to keep the full height and
			// trimming the width.
			int scaleWidth = imgHeight * showWidth;
			scaleWidth /= showHeight;
			if(imgWidth > scaleWidth){
				left = (imgWidth - scaleWidth) / 2;
				top = 0;
				cropWidth = scaleWidth;
			}else{
				int scaleHeight = showHeight * imgWidth;
				scaleHeight /= showWidth;
				top = (imgHeight - scaleHeight) / 2;
				cropHeight = scaleHeight;
			}
		}
		return new Rect(left, top, cropWidth + left, cropHeight + top);
	}

	/**
	 * Unlike createBGRBitMap, any creation failure propagates to the caller.
	 */
	public static Bitmap createMyBitmap(int[] pix, int w, int h) {
		return Bitmap.createBitmap(pix, w, h, Bitmap.Config.ARGB_8888);
	}
	/**
	 * 对bitmap进行旋转
	 */
	public static Bitmap getRotateBitmap(Bitmap input, float rotateDegree) {
		// The rotated bitmap's size follows the rotated bounds, so 90 or 270 degrees swaps width
		// and height; the input is not recycled.
		Matrix m = new Matrix();
		m.postRotate(rotateDegree);
		return Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), m, false);
	}

	/**
	 * Packs each 3-byte group into an opaque ARGB int, reading channels at the static index
	 * offsets. Empty input returns null, and a trailing group of 1 or 2 bytes is not read but
	 * becomes one extra opaque black pixel; for example, 7 bytes give 3 ints and the last is
	 * 0xFF000000.
	 */
	private static int[] convertByteToColor(byte[] data) {
		int size = data.length;
		if (size == 0) {
			return null;
		}

		boolean hasRemainder = false;
		if (size % 3 != 0) {
			hasRemainder = true;
		}

		int[] color = null;
		byte r;
		byte g;
		byte b;
		int offset = 0;
		int colorLen = size / 3;
		if (hasRemainder) {
			color = new int[colorLen + 1];
			for (int i = 0; i < color.length - 1; i++) {
				offset = i * 3;
				r = data[offset + redIndex];
				g = data[offset + greenIndex];
				b = data[offset + blueIndex];

				// The masks remove the sign extension of Java bytes: bytes (0x00, 0x80, 0x00) give
				// 0xFF008000, whereas an unmasked green of -128 would also fill all the red bits.
				color[i] = 0xFF000000 | ((r << 16) & 0x00FF0000) | ((g << 8) & 0x0000FF00) | (b & 0x000000FF);
			}
			color[colorLen] = 0xFF000000;
		} else {
			color = new int[colorLen];
			for (int i = 0; i < color.length; i++) {
				offset = i * 3;
				r = data[offset + redIndex];
				g = data[offset + greenIndex];
				b = data[offset + blueIndex];
				color[i] = 0xFF000000 | ((r << 16) & 0x00FF0000) | ((g << 8) & 0x0000FF00) | (b & 0x000000FF);
			}
		}

		return color;
	}

	/**
	 * 根据手机分辨率从dp的单位 转成为px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncation rounds non-negative results to the nearest int: 11dp at
		// density 1.5 is 16.5+0.5, which gives 17.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机分辨率从px(像素)的单位 转成为dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Uses the same rounding in reverse: 17px at density 1.5 is about 11.33+0.5, which
		// truncates to 11.
		return (int) (pxValue / scale + 0.5f);
	}

	private static class RGB {
		public byte r;

		public byte g;

		public byte b;
	}

	// 数据按BGR顺序存放,转换为ARGB颜色值
	private static int[] convertByteToColorBGR(byte[] data) {
		// Follows the same null and padding rules as convertByteToColor, but the channel offsets
		// are fixed at 2, 1 and 0 for R, G and B, whatever the static index fields hold.
		int size = data.length;
		if (size == 0) {
			return null;
		}

		boolean hasRemainder = false;
		if (size % 3 != 0) {
			hasRemainder = true;
		}

		int[] color = null;
		byte R;
		byte G;
		byte B;
		int offset = 0;
		int colorLen = size / 3;
		if (hasRemainder) {
			color = new int[colorLen + 1];
			for (int i = 0; i < color.length - 1; i++) {
				offset = i * 3;
				B = data[offset];
				G = data[offset + 1];
				R = data[offset + 2];
				color[i] = 0xFF000000 | ((R << 16) & 0x00FF0000) | ((G << 8) & 0x0000FF00) | (B & 0x000000FF);
			}
			color[colorLen] = 0xFF000000;
		} else {
			color = new int[colorLen];
			for (int i = 0; i < color.length; i++) {
				offset = i * 3;
				B = data[offset];
				G = data[offset + 1];
				R = data[offset + 2];
				color[i] = 0xFF000000 | ((R << 16) & 0x00FF0000) | ((G << 8) & 0x0000FF00) | (B & 0x000000FF);
			}
		}

		return color;
	}

	/**
	 * rgb24数据旋转90度
	 */
	public static void rgb24Rotate90(byte[] data, byte[] dataRotate, int height, int width) {

		// The source offset is (x*height + y)*3, so data is read as width runs of height pixels.
		// For each y, from last to first, the output takes one pixel from every run, and bytes are
		// copied unswapped. With height 2 and width 3, the output order is source pixels
		// 1,3,5,0,2,4. Both buffers need width*height*3 bytes.
		int excounter = 0;
		for (int y = height - 1; y >= 0; y--) {
			for (int x = 0; x < width; x++) {

				int pos = x * height * 3 + y * 3;
				dataRotate[excounter++] = data[pos];
				dataRotate[excounter++] = data[pos + 1];
				dataRotate[excounter++] = data[pos + 2];
			}
		}
	}
	/**
	 * 旋转rgb24数据,同时交换R、B通道
	 */
	public static void rgb24Rotate(byte[] data, byte[] dataRotate, int height, int width) {
		// Uses the same offset formula, but y ascends and x descends, and the first and third
		// bytes of each pixel are exchanged on write; with height 2 and width 3, the source order
		// is 4,2,0,5,3,1.
		int excounter = 0;
		for (int y = 0; y < height; y++) {
			for (int x = width - 1; x >= 0; x--) {

				int pos = x * height * 3 + y * 3;
				dataRotate[excounter + 2] = data[pos];
				dataRotate[excounter + 1] = data[pos + 1];
				dataRotate[excounter ] = data[pos + 2];
				excounter += 3;
			}
		}
	}

	/**
	 * Reverses the pixel order inside each of the width runs of height pixels and swaps the first
	 * and third bytes; with height 3, a run's pixels 0,1,2 come out as 2,1,0.
	 */
	public static void rgbReverse(byte[] data, byte[] dataNew, int height, int width) {
		int pos = 0;
		for (int y = 0; y < width; y++) {
			for (int x = 0; x < height; x++) {
				pos = y * height + x;
				dataNew[pos * 3 + 2] = data[(y * height + height -x-1) * 3];
				dataNew[pos * 3 + 1] = data[(y * height + height -x-1) * 3 + 1];
				dataNew[pos * 3] = data[(y * height + height -x-1) * 3 + 2];
			}
		}
	}
	/**
	 * 上下翻转图片
	 */
	public static void rgbupAndDown(byte[] data, byte[] dataNew, int height, int width) {
		// Keeps each run of height pixels in order but writes the width runs from last to first,
		// swapping the first and third bytes; with height 2 and width 2, the output is source
		// pixels 2,3,0,1.
		int pos = 0;
		int pos2 = 0;
		for (int x = width; x>0; x--) {
			for (int y = 0; y < height; y++) {
		          pos = (x-1) * height + y;
		          dataNew[pos2 ++]= data[(pos * 3) + 2];
		          dataNew[pos2 ++]= data[(pos * 3) + 1];
		          dataNew[pos2 ++]= data[(pos * 3)];
			}
		}
	}

	/**
	 * Only outWidth and outHeight are read from options, so they must be set before the call.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int height = options.outHeight;
		int width = options.outWidth;

		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / reqHeight);
			int widthRatio = Math.round((float) width / reqWidth);

			// Both ratios are rounded and the larger one wins: 4000 wide by 3000 high, requested
			// at 1000x1000, gives 3 and 4 and returns 4. A ratio below 1.5 still rounds to 1.
			inSampleSize = heightRatio >= widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	/**
	 * Writes a JPEG at quality 100, named by the current milliseconds, into a fixed folder under
	 * external storage. I/O errors are printed rather than rethrown, so the caller can't tell
	 * whether the file was written.
	 */
	public static void saveImage(Bitmap bmp) {
		File appDir = new File(Environment.getExternalStorageDirectory(), "Boohee");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The two scale factors are computed separately, so the aspect ratio is not kept; for example,
	 * 200x100 scaled to 100x100 uses factors 0.5 and 1.0.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		if (bitmap == null) {
			return null;
		}
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
		// The argument is recycled whenever a distinct bitmap was produced, so the caller must not
		// use it afterwards; if createBitmap handed back the same object, it is kept.
		if (newbm != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return newbm;
	}
}
