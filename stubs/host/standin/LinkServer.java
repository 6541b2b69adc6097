/*
 * Stand-in for the KakaoTalk link server that LinkActivity asks (setting tagkakaolink.url):
 * geturl.json?CID= answers the messages that stubs/data/kakaolink.json holds for that content id.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

public class LinkServer extends StubServer {

	private final JSONObject messages;

	LinkServer(File dataDir) throws Exception {
		messages = new JSONObject(read(new File(dataDir, "kakaolink.json")));
	}

	@Override
	protected void answer(HttpExchange exchange) throws Exception {
		JSONArray result = messages.optJSONArray(String.valueOf(query(exchange).get("CID")));
		String answer = new JSONObject()
				.put("resultMsg", result == null ? "NO_DATA" : "OK")
				.put("result", result == null ? new JSONArray() : result)
				.toString();
		log(exchange, answer);
		replyJson(exchange, answer);
	}
}
