package edu.melvatix.dasu.util;

public class Util {

	/**
	 * Milliseconds since the epoch, which is counted in GMT.
	 */
	public static long currentGMTTime() {
		return System.currentTimeMillis();
	}

}
