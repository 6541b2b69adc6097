/*
 * Stand-in for the IGAWorks commerce SDK's constants (an ad and analytics service).
 */
package com.igaworks.commerce;

public class IgawCommerce {

	public enum Currency {
		KR_KRW,
	}

	public enum IgawPaymentMethod {
		MobilePayment,
	}
}
