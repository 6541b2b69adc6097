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

	/** Waits up to 5 s for the next event posted to this path after the first skip ones, and gives its body (null: none came). */
	public String await(String path, int skip) throws InterruptedException {
		for (int wait = 0; wait < 500; wait++) {
			int seen = 0;
			for (String event : new ArrayList<String>(received)) {
				if (event.startsWith(path + " ") && seen++ == skip) {
					return event.substring(path.length() + 1);
				}
			}
			Thread.sleep(10);
		}
		return null;
	}

	@Override
	protected void answer(HttpExchange exchange) throws Exception {
		String event = exchange.getRequestURI().getPath() + " " + body(exchange);
		received.add(event);
		log(exchange, event);
		replyJson(exchange, "{\"resultCode\":\"0000\",\"resultMsg\":\"OK\"}");
	}
}
