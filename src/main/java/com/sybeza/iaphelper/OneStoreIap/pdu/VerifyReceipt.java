package com.sybeza.iaphelper.OneStoreIap.pdu;

/**
 * The receipt-confirm server's answer: status 0 means the receipt is genuine; detail and message say why
 * not otherwise.
 */
public class VerifyReceipt {

	/**
	 * A reply without a numeric status yields no VerifyReceipt at all.
	 */
	public final int status;
	public final String detail;
	public final String message;

	public VerifyReceipt(int status, String detail, String message) {
		this.status = status;
		this.detail = detail;
		this.message = message;
	}

	@Override
	public String toString() {
		return "VerifyReceipt{status=" + status + ", detail=" + detail + ", message=" + message + "}";
	}
}
