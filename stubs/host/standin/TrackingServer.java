/*
 * Stand-in for the tracking server that TATracking posts to (setting tatracking.server): it records each
 * posted JSON body with its path, a line per event, and answers OK.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackingServer extends StubServer {

	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	@Override
	protected void answer(HttpExchange exchange) throws Exception {
		String event = exchange.getRequestURI().getPath() + " " + body(exchange);
		received.add(event);
		log(exchange, event);
		replyJson(exchange, "{\"resultCode\":\"0000\",\"resultMsg\":\"OK\"}");
	}
}
