/*
 * Holds one mutable static flag that switches extra debug logging on in the cache and promotion
 * code.
 */
package com.evtato.tagcp.common;

public class FEATURES {

	public static boolean SUPPORT_DEVLOPMODE = false;
}
