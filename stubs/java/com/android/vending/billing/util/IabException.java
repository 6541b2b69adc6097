/*
 * Stand-in for Google Play billing's exception: an operation failed with the result it carries.
 */
package com.android.vending.billing.util;

public class IabException extends Exception {

	public IabException(IabResult result) {
		super(result.toString());
	}
}
