/*
 * Loads topic certificates from a bundled JSON asset into a singleton and answers whether a topic
 * name is among them. parseAppCertificate opens the asset, parseCertificateInfo walks the
 * top-level object and hands the topicList array to readTopicList, and the result replaces the
 * shared list. isStaticTopic and isEmptyList only read that list, so they find nothing until a
 * parse has stored at least one entry.
 */
package com.xiaomi.continuity.messagecenter;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.JsonReader;

import com.ixleria.wifi.aware.HeartbeatComponentRegistrar;
import com.xiaomi.continuity.netbus.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class MessageCenterConfigParser {
	private static final String TAG = "message-center-MessageCenterConfigParser";

	private static final String CONFIG_PATH = "message_center_certificate.json";
	private static final String CONFIG_VERSION_CODE = "version";
	private static final String CONFIG_TOPIC_LIST = "topicList";
	private static final String CONFIG_TOPIC_NAME = "topicName";
	private static final String CONFIG_TOPIC_ID = "topicId";

	/**
	 * Shared by all users of the singleton and replaced as a whole by each parse that yields
	 * entries.
	 */
	private final List<TopicCertificate> mTopicSecureList = Collections.synchronizedList(new ArrayList<>());

	private static MessageCenterConfigParser sInstance;
	private MessageCenterConfigParser() {
	}

	public static synchronized MessageCenterConfigParser getInstance() {
		if (sInstance == null) {
			sInstance = new MessageCenterConfigParser();
		}
		return sInstance;
	}

	private void parseCertificateInfo(JsonReader io) {
		Objects.requireNonNull(io);
		try {
			io.beginObject();
			List<TopicCertificate> list = null;
			while (io.hasNext()) {
				String name = io.nextName();
				// Unknown keys are skipped, and if topicList appears twice the later array wins.
				if (name.equals(CONFIG_VERSION_CODE)) {
					Log.i(TAG, "parseCertificateInfo version : " + io.nextString());
				} else if (name.equals(CONFIG_TOPIC_LIST)) {
					list = readTopicList(io);
				} else {
					io.skipValue();
				}
			}
			io.endObject();

			// A missing, empty or unreadable topicList keeps the previously loaded entries instead
			// of clearing them.
			if (list != null && !list.isEmpty()) {
				Log.i(TAG, "parseCertificateInfo list :" + list.size());
				mTopicSecureList.clear();
				mTopicSecureList.addAll(list);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static List<TopicCertificate> readTopicList(JsonReader io) {
		List<TopicCertificate> certList = null;
		try {
			certList = new ArrayList<>();
			io.beginArray();
			while (io.hasNext()) {
				TopicCertificate cert = new TopicCertificate();
				io.beginObject();
				while (io.hasNext()) {
					String name = io.nextName();
					if (name.equals(CONFIG_TOPIC_NAME)) {
						cert.setTopicName(io.nextString());
					} else if (name.equals(CONFIG_TOPIC_ID)) {
						// nextString also returns a JSON number as text, so a topicId of 7 or "7"
						// both become 7.
						cert.setTopicId(Integer.valueOf(io.nextString()));
					} else {
						io.skipValue();
					}
				}
				io.endObject();

				certList.add(cert);
			}

			io.endArray();
		} catch (IOException e) {
			Log.i(TAG, HeartbeatComponentRegistrar.appendExceptionMessage(e, new StringBuilder("readTopicList e: ")));
			// A read error drops the entries built so far, so the caller gets null rather than a
			// partial list.
			certList = null;
		}

		return certList;
	}

	public boolean isEmptyList() {
		return mTopicSecureList.isEmpty();
	}

	/**
	 * Scans in order for an exact name match; entries with a null name are skipped, and a null
	 * topic matches nothing, so it returns false.
	 */
	public boolean isStaticTopic(String topic) {
		TopicCertificate item = mTopicSecureList.stream()
				.filter(e -> e.getTopicName() != null && e.getTopicName().equals(topic))
				.findFirst()
				.orElse(null);
		if (item == null) {
			Log.w(TAG, "mTopicSecureList size: " + mTopicSecureList.size() + " cant find: " + topic);
			return false;
		}
		return true;
	}

	public void parseAppCertificate(Context context) {
		Objects.requireNonNull(context);

		InputStream in = null;
		try {
			AssetManager assetManager = context.getAssets();
			in = assetManager.open(CONFIG_PATH);

			Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
			JsonReader jsonReader = new JsonReader(reader);
			parseCertificateInfo(jsonReader);
		} catch (IOException e) {
			Log.i(TAG, "parseAppCertificate e1: " + e.getMessage());
		} finally {
			// Closed in finally so the stream is released even if parsing throws.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.i(TAG, HeartbeatComponentRegistrar.appendExceptionMessage(e, new StringBuilder("parseAppCertificate e2: ")));
				}
			}
		}
	}
}
