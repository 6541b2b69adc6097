/*
 * Stand-in for the Kakao SDK's link message builder: collects the text, image and web button of one
 * message; an empty part, or a message with no part, is refused.
 */
package com.kakao.kakaolink;

import com.kakao.util.KakaoParameterException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.text.TextUtils;

public class KakaoTalkLinkMessageBuilder {

	private final JSONArray parts = new JSONArray();

	KakaoTalkLinkMessageBuilder() {
	}

	public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
		return add("text", text, "text", text);
	}

	public KakaoTalkLinkMessageBuilder addImage(String src, int width, int height) throws KakaoParameterException {
		return add("image", src, "src", src, "width", width, "height", height);
	}

	public KakaoTalkLinkMessageBuilder addWebButton(String text, String url) throws KakaoParameterException {
		return add("webbutton", text, "text", text, "url", url);
	}

	private KakaoTalkLinkMessageBuilder add(String type, String required, Object... fields) throws KakaoParameterException {
		if (TextUtils.isEmpty(required)) {
			throw new KakaoParameterException(type + " is empty");
		}
		try {
			JSONObject part = new JSONObject().put("type", type);
			for (int i = 0; i < fields.length; i += 2) {
				part.put((String) fields[i], fields[i + 1]);
			}
			parts.put(part);
		} catch (JSONException e) {
			throw new KakaoParameterException(e.getMessage());
		}
		return this;
	}

	String build() throws KakaoParameterException {
		if (parts.length() == 0) {
			throw new KakaoParameterException("the message is empty");
		}
		return parts.toString();
	}
}
