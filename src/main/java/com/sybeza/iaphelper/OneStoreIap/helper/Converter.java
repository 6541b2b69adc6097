/*
 * Declares conversion of a CommandRequest to JSON text and parsing of JSON text into a Response or
 * a VerifyReceipt.
 */
package com.sybeza.iaphelper.OneStoreIap.helper;

import com.sybeza.iaphelper.OneStoreIap.pdu.CommandRequest;
import com.sybeza.iaphelper.OneStoreIap.pdu.Response;
import com.sybeza.iaphelper.OneStoreIap.pdu.VerifyReceipt;

public interface Converter {
	public String toJson(CommandRequest cmd);
	public Response fromJson(String jsonStr);
	public VerifyReceipt fromJson2VerifyReceipt(String jsonStr);
}
