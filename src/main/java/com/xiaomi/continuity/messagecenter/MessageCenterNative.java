/*
 * Declares the JNI entry points into the native message center: start and stop, per-topic
 * subscribe listeners, topic config registration and publishing with a result callback. Each
 * returns an int status produced by native code. The V2 and V3 publish calls take the
 * PublishResult from the msgwrapper package, not the one in this package, plus an explicit version
 * number.
 */
package com.xiaomi.continuity.messagecenter;

public class MessageCenterNative {
	private static final String TAG = "message-center-MessageCenterNative";

	public static native int nativeMessageCenterStart();
	public static native int nativeMessageCenterStop();

	public static native int nativeAddSubscribeListener(String topic, TopicSubscribeCallback callback);
	public static native int nativeRemoveSubscribeListener(String topic, TopicSubscribeCallback callback);
	public static native int nativeRegisterTopicConfig(TopicConfig config);
	public static native int nativeUnRegisterTopicConfig(String topic);
	public static native int nativePublish(String topic,
																				 MessageOptions options,
																				 MessageData messageData, PublishResult publishResult);
	public static native int nativeUnPublish(String topic);

	public static native int nativePublishV2(String topic,
																				 MessageOptionsV2 options,
																				 MessageDataV2 messageData, com.xiaomi.continuity.messagecenter.msgwrapper.PublishResult publishResult, int version);
	public static native int nativePublishV3(String topic,
																				 MessageOptionsV3 options,
																				 MessageDataV2 messageData, com.xiaomi.continuity.messagecenter.msgwrapper.PublishResult publishResult, int version);
}
