/*
 * Stand-in for OneStore's receipt-confirm server (setting onestore.receipt.url), over https with the
 * certificate that the build makes for 127.0.0.1 (stub.keystore). It checks a posted {appid, txid,
 * signdata}: the receipt must be the store stand-in's Base64 of this transaction, with the same txid
 * and app id; status 0 says it is genuine.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReceiptServer extends StubServer {

	@Override
	protected String start() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls.p12"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", this);
		server.start();
		return "https://127.0.0.1:" + server.getAddress().getPort();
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
