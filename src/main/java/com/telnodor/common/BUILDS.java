/*
 * Holds the library version and build date strings that TAGManager logs.
 */
package com.telnodor.common;

public class BUILDS {
	public static final String VERSION = "1.0.4";
	public static final String BUILD_DATE = "2016-08-12 10:00:00";
}
