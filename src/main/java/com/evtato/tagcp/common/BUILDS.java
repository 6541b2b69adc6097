/*
 * Holds build identification constants as public static finals for other code to read.
 */
package com.evtato.tagcp.common;

public class BUILDS {
	
	public static final String BUILD_DATE = "2016-09-02 01:00:00";
	public static final String VERSION = "2.7.0";
}
