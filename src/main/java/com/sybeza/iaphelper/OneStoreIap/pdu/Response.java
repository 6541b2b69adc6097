/*
 * Immutable holder that the converter fills. Result carries the code, message, transaction id and
 * receipt, and both toString methods print every field for logging.
 */
package com.sybeza.iaphelper.OneStoreIap.pdu;

/**
 * The store's answer to a payment request: api version, request identifier, method and result.
 */
public class Response {

	/**
	 * Static nested, so a Result can be built on its own before the Response that holds it, as the
	 * converter does.
	 */
	static public class Result {
		public final String code;
		public final String message;
		public final String txid;
		public final String receipt;

		public Result(String code, String message, String txid, String receipt) {
			this.code = code;
			this.message = message;
			this.txid = txid;
			this.receipt = receipt;
		}

		@Override
		public String toString() {
			// The receipt is printed whole, so any log of this string contains the full receipt.
			return "{code=" + code + ", message=" + message + ", txid=" + txid + ", receipt=" + receipt + "}";
		}
	}

	public final String api_version;
	public final String identifier;
	public final String method;
	public final Result result;

	public Response(String api_version, String identifier, String method, Result result) {
		this.api_version = api_version;
		this.identifier = identifier;
		this.method = method;
		this.result = result;
	}

	@Override
	public String toString() {
		return "Response{api_version=" + api_version + ", identifier=" + identifier + ", method=" + method + ", result=" + result + "}";
	}
}
