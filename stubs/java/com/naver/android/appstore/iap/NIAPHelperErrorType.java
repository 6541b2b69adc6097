/*
 * Stand-in for the Naver App Store billing SDK's error types.
 */
package com.naver.android.appstore.iap;

public enum NIAPHelperErrorType {
	SIGNATURE_VERIFICATION_ERROR(100, "the purchase signature could not be verified"),
	PURCHASE_PROCESS_NOT_WORKED(101, "the app store did not complete the purchase"),
	NETWORK_ERROR(102, "the app store could not be reached"),
	PRODUCT_ALREADY_OWNED(103, "the product is owned and not yet consumed"),
	PRODUCT_NOT_OWNED(104, "the product is not owned"),
	NEED_INSTALL_OR_UPDATE_APPSTORE(105, "the app store must be installed or updated");

	private final int errorCode;
	private final String errorDetails;

	NIAPHelperErrorType(int errorCode, String errorDetails) {
		this.errorCode = errorCode;
		this.errorDetails = errorDetails;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDetails() {
		return errorDetails;
	}
}
