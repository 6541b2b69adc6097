package com.sybeza.iaphelper.OneStoreIap.helper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the bp info of a payment request as "key=value" pairs joined by "&", in the order they were put.
 */
public class ParamsBuilder {

	/**
	 * Keys keep their first insertion order. Putting the same key again replaces the value but not
	 * its position.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public ParamsBuilder put(String key, String value) {
		params.put(key, value);
		return this;
	}

	public String build() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Values are not URL-encoded. For example, put("a","1").put("b","x y") gives "a=1&b=x
			// y".
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}
}
