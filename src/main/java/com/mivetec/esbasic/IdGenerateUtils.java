/*
 * Hands out increasing int message IDs, starting at 1, from a shared atomic counter.
 */
package com.mivetec.esbasic;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerateUtils {

	private static AtomicInteger messgeID = new AtomicInteger(1);
	
	public static int generateMessageId(){
		return messgeID.getAndAdd(1);
	}
}
