/*
 * A process-wide static flag that starts true; the shown methods only set it true or read it.
 */
package com.soltevik.bitset;

public final class EnabledFlag {
	private static boolean enabled;
	
	static {
		enabled = true;
	}
	
	public static void enable() {
		enabled = true;
	}
	
	public static boolean isEnabled() {
		return enabled;
	}
}
