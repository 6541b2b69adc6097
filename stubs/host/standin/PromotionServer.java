/*
 * Stand-in for the promotion server that CpNetworkManager asks (setting tagcp.server), over https. Its
 * contents come from stubs/data/promotion.json ("{server}" there stands for this server's address) and
 * the pages under stubs/data/pages. It keeps which user joined which promotion and which reward was
 * given: join answers 0000 with the reward item once, 0001 after that; give answers 0000 once, 0001
 * after that.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PromotionServer extends StubServer {

	private final File dataDir;
	private String url = null;
	private JSONObject contents = null;
	public final Set<String> joined = Collections.synchronizedSet(new HashSet<String>());
	public final Set<String> rewarded = Collections.synchronizedSet(new HashSet<String>());

	PromotionServer(File dataDir) {
		this.dataDir = dataDir;
	}

	@Override
	protected String start() throws Exception {
		url = startHttps();
		contents = new JSONObject(read(new File(dataDir, "promotion.json")).replace("{server}", url));
		return url;
	}

	private static String result(String code, String message, Object result) throws Exception {
		return new JSONObject().put("resultCode", code).put("resultMsg", message).put("result", result).toString();
	}

	private JSONObject promotion(String prid) throws Exception {
		for (Iterator<String> cids = contents.keys(); cids.hasNext(); ) {
			JSONArray promotions = contents.getJSONObject(cids.next()).getJSONArray("promotions");
			for (int i = 0; i < promotions.length(); i++) {
				if (promotions.getJSONObject(i).getString("prid").equals(prid)) {
					return promotions.getJSONObject(i);
				}
			}
		}
		return null;
	}

	@Override
	protected void answer(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange);
		String user = q.get("uid") + "/" + q.get("prid");

		if (path.startsWith("/html/jsonFile/")) {
			JSONObject content = contents.optJSONObject(path.substring("/html/jsonFile/".length()));
			if (content == null) {
				log(exchange, "404");
				reply(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			log(exchange, "events");
			replyJson(exchange, content.getJSONArray("events").toString());
		} else if (path.equals("/promotion/p/list.json")) {
			JSONObject content = contents.optJSONObject(q.get("cid"));
			JSONArray promotions = content == null ? new JSONArray() : content.getJSONArray("promotions");
			String code = promotions.length() == 0 ? "0002" : "0000";
			log(exchange, code);
			replyJson(exchange, result(code, code.equals("0000") ? "OK" : "NO_PROMOTION", promotions));
		} else if (path.equals("/promotion/join.json")) {
			JSONObject promotion = promotion(q.get("prid"));
			String answer;
			if (promotion == null) {
				answer = result("0003", "NO_PROMOTION_ID", "");
			} else if (!joined.add(user)) {
				answer = result("0001", "ALREADY_JOINED", "");
			} else {
				answer = result("0000", "OK", new JSONObject()
						.put("uid", q.get("uid"))
						.put("prid", q.get("prid"))
						.put("reward_item", promotion.getString("reward_item"))
						.put("join_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
						.put("item_limit_time", promotion.getString("item_limit_time")));
			}
			log(exchange, answer);
			replyJson(exchange, answer);
		} else if (path.equals("/promotion/give.json")) {
			String code = rewarded.add(user) ? "0000" : "0001";
			log(exchange, code);
			replyJson(exchange, result(code, code.equals("0000") ? "OK" : "ALREADY_REWARDED", ""));
		} else if (path.startsWith("/pages/") && new File(dataDir, path).isFile()) {
			log(exchange, "page");
			byte[] page = Files.readAllBytes(new File(dataDir, path).toPath());
			if (path.endsWith(".html")) {
				reply(exchange, 200, "text/html; charset=utf-8", new String(page, StandardCharsets.UTF_8).replace("{server}", url).getBytes(StandardCharsets.UTF_8));
			} else {
				reply(exchange, 200, "image/jpeg", page);
			}
		} else {
			log(exchange, "404");
			reply(exchange, 404, "text/plain", new byte[0]);
		}
	}
}
