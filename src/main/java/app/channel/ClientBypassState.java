package app.channel;

import com.xiaomi.mi_connect_service.app_interceptor.level_connection.ConnLevel;
import com.xiaomi.mi_connect_service.constant.AppLinkRole;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the level-bypass states of ConnectWorkflow: every event is ignored (false for the
 * start requests) unless the state overrides it; reset() hands back the same instance.
 */
public abstract class ClientBypassState implements ConnectWorkflow.WorkflowState {

    /** The connect-message payload for a level, e.g. 2 gives {"connLevel":"Advanced"}. */
    public static String toJson(int level) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("connLevel", ConnLevel.toName(level));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /** Clears the per-attempt fields; the base has none. */
    public ClientBypassState self() {
        return this;
    }

    @Override
    public ConnectWorkflow.WorkflowState reset() {
        return self();
    }

    @Override
    public boolean startBasic(int service, int type, int appCommDataType, AppLinkRole role, int mode) {
        return false;
    }

    @Override
    public boolean startAdvanced(int service, int type, int appCommDataType, AppLinkRole role) {
        return false;
    }

    @Override
    public void enter() {
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void onPairing() {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onMessage(String dataString) {
    }

    @Override
    public void retry() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void stopAll() {
    }

    @Override
    public void onPaired() {
    }

    @Override
    public void onPairingFailed() {
    }
}
