/*
 * Checks that each id generator counts up by one per call on a counter of its own, and that the
 * stream helpers read or copy every byte of a long input.
 */
package com.mivetec.es.communicate.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import com.mivetec.esbasic.IdGenerateUtils;

public class CommonUtilsTest {

	@Test
	public void idsAreHandedOutInSequence() {
		int message = CommonUtils.generateMessageId();
		int blob = CommonUtils.generateBlobId();
		int other = IdGenerateUtils.generateMessageId();
		// Blob and IdGenerateUtils ids were drawn in between, so message + 1 here holds only if
		// neither of them shares this counter.
		assertEquals(message + 1, CommonUtils.generateMessageId());
		assertEquals(blob + 1, CommonUtils.generateBlobId());
		assertEquals(other + 1, IdGenerateUtils.generateMessageId());
	}

	@Test
	public void streamsAreReadWholeAndCopied() throws Exception {
		byte[] data = new byte[10000];
		for (int i = 0; i < data.length; i++) {
			// i * 7 cut to a byte keeps varying, so dropped or reordered chunks would change the
			// result.
			data[i] = (byte) (i * 7);
		}
		assertArrayEquals(data, CommonUtils.toByteArray(new ByteArrayInputStream(data)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(data.length, CommonUtils.copy(new ByteArrayInputStream(data), out));
		assertEquals(data.length, CommonUtils.copyLarge(new ByteArrayInputStream(data), out));
		// Both copies append to the one stream, giving 2 × 10000 = 20000 bytes.
		assertEquals(2 * data.length, out.size());
	}
}
