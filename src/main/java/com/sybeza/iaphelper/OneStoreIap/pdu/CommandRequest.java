/*
 * Holds an immutable command made of a method name plus a Parameter. The Parameter carries an app
 * id, an optional action and product ids copied from the given arrays, and both objects are built
 * only through the static factories.
 */
package com.sybeza.iaphelper.OneStoreIap.pdu;

import java.util.ArrayList;
import java.util.List;

public class CommandRequest {
	
	static public class Parameter {
		public final String appid;
		public final String action;
		public final List<String> product_id = new ArrayList<String>();
		
		private Parameter(String appid, String action, String... product_id) {
			this.appid = appid;
			this.action = action;
			// A null array leaves the product id list empty.
			if (product_id != null) {
				for (String pid : product_id)
					this.product_id.add(pid);
			}
		}
		private Parameter(String appid, String... product_id) {
			this.appid = appid;
			this.action = null;
			if (product_id != null) {
				for (String pid : product_id)
					this.product_id.add(pid);
			}
		}
		
		/**
		 * Overload choice matters here: makeParam("a", "b", "c") binds to this varargs form, so
		 * "b" becomes a product id, while passing a String[] as the third argument picks the
		 * action form.
		 */
		public static Parameter makeParam(String appid, String... product_id) {
			return new Parameter(appid, product_id);
		}
		
		public static Parameter makeParam(String appid, String action, String[] product_id) {
			return new Parameter(appid, action, product_id);
		}
	}

	public final String method;
	public final Parameter param;
	
    private CommandRequest(String method, Parameter param) {
    	this.method = method;
    	this.param = param;
    }

    public static CommandRequest makeRequest(String method, Parameter param) {
        return new CommandRequest(method, param);
    }
}
