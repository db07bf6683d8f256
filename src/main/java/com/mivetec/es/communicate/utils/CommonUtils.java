/*
 * Hands out increasing int IDs for messages and blobs from two independent atomic counters, and
 * copies a whole stream into memory through a fixed 4096-byte buffer loop that copy and
 * toByteArray build on.
 */
package com.mivetec.es.communicate.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class CommonUtils {

	private static AtomicInteger messgeID = new AtomicInteger(1);
	private static AtomicInteger blobID = new AtomicInteger(1);

	/**
	 * getAndAdd returns the old value and then increments atomically, so the first call yields 1
	 * and concurrent callers each get a distinct value until the int wraps.
	 */
	public static int generateMessageId(){
		return messgeID.getAndAdd(1);
	}
	
	public static int generateBlobId(){
		return blobID.getAndAdd(1);
	}
	/**
	 * Reads the whole input stream into a byte array
	 */
	public static byte[] toByteArray(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		copy(input, output);
		return output.toByteArray();
	}

	public static int copy(InputStream input, OutputStream output) throws IOException {
		long count = copyLarge(input, output);
		// A count above Integer.MAX_VALUE is reported as -1, but every byte has still been copied
		// by then.
		if (count > Integer.MAX_VALUE) {
			return -1;
		}
		return (int) count;
	}

	public static long copyLarge(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[4096];
		long count = 0;
		int n = 0;
		// Reads until end of stream, when read returns -1; neither stream is closed here.
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

}
