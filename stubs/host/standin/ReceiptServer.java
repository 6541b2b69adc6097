/*
 * Stand-in for OneStore's receipt-confirm server (setting onestore.receipt.url), over https with the
 * certificate that the build makes for 127.0.0.1 (stub.keystore). It checks a posted {appid, txid,
 * signdata}: the receipt must be the store stand-in's Base64 of this transaction, with the same txid
 * and app id; status 0 says it is genuine.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ReceiptServer extends StubServer {

	@Override
	protected String start() throws Exception {
		return startHttps();
	}

	@Override
	protected void answer(HttpExchange exchange) throws Exception {
		JSONObject request = new JSONObject(body(exchange));
		JSONObject answer;
		try {
			JSONObject receipt = new JSONObject(new String(Base64.getDecoder().decode(request.getString("signdata")), StandardCharsets.UTF_8));
			boolean genuine = receipt.getString("txid").equals(request.getString("txid"))
					&& receipt.getString("appid").equalsIgnoreCase(request.getString("appid"));
			answer = genuine
					? new JSONObject().put("status", 0).put("detail", "0000").put("message", "OK").put("product_id", receipt.getString("product_id"))
					: new JSONObject().put("status", 9).put("detail", "9001").put("message", "the receipt is not this transaction's");
		} catch (IllegalArgumentException | JSONException e) {
			answer = new JSONObject().put("status", 9).put("detail", "9002").put("message", "the receipt is not readable");
		}
		log(exchange, answer.toString());
		replyJson(exchange, answer.toString());
	}
}
