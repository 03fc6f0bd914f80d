/*
 * Turns one custom event into an EventModel and posts it to the pub/sub dispatcher as a task bound
 * to the AwarePublishPeerSpecifier singleton, together with the category, action and extras given
 * at construction.
 */
package app.event;

import transmitter.PubSubLog;

import config.AppConfig;

import app.model.EventModel;

import app.pubsub.AwarePublishPeerSpecifier;
import app.pubsub.PubSubDispatcher;
import app.pubsub.PubSubTask;

import java.util.Map;

import org.json.JSONObject;

public final class EventPostTask implements Runnable {
    public final String appId;
    public final String sessionId;
    public final String packageName;
    public final String payloadJson;
    public final String category;
    public final String action;
    public final Map extras;

    public EventPostTask(String appId, String sessionId, String packageName, String payloadJson, String category, String action, Map extras) {
        this.appId = appId;
        this.sessionId = sessionId;
        this.packageName = packageName;
        this.payloadJson = payloadJson;
        this.category = category;
        this.action = action;
        this.extras = extras;
    }

    @Override
    public final void run() {
        // 将事件信息封装为EventModel
        EventModel s = new EventModel();
        // A failure here, such as malformed payload JSON, is only logged: fields set before it
        // stay, later ones keep their defaults, and the model is still posted.
        try {
            s.appId = appId;
            s.packageName = packageName;
            s.sessionId = sessionId;
            System.currentTimeMillis();
            s.payload= new JSONObject(payloadJson);
            // The level is looked up per app and package, with 1 as the default passed to the
            // lookup.
            s.level = AppConfig.Holder.INSTANCE.getInt(s.appId, s.packageName, "level", 1);
        } catch (Exception e) {
            PubSubLog.debug("CustomMessage", "CustomMessage error:" + e.toString());
        }
        AwarePublishPeerSpecifier manager = AwarePublishPeerSpecifier.getInstance();
        String category = this.category;
        String action = this.action;
        Map extras = this.extras;
        // The task is created and posted while holding the singleton's monitor.
        synchronized (manager) {
            PubSubDispatcher.post(new PubSubTask(manager, extras, category, action, s));
        }
    }
}
