package com.ixnorel.lib.common;

/** Calls whose checked exceptions are of no use to the caller. */
public class QuietWrapper {

	/** Thread.sleep that swallows the interruption. */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			//Nothing to do
		}
	}
}
