/*
 * Delivers a deferred startAdvanced call to a workflow state, turning the stored integer role code
 * into an AppLinkRole only when the runnable runs.
 */
package app.channel;

import com.xiaomi.mi_connect_service.constant.AppLinkRole;

public final class RoleCallbackRunnable implements Runnable {
    public final ConnectWorkflow.WorkflowState callback;
    public final int cmdId;
    public final int sessionId;
    public final int flags;
    public final int roleCode;


    /**
     * All arguments are captured in final fields, so run uses the values given here.
     */
    public RoleCallbackRunnable(ConnectWorkflow.WorkflowState callback, int cmdId, int sessionId, int flags, int roleCode) {
        this.callback = callback;
        this.cmdId = cmdId;
        this.sessionId = sessionId;
        this.flags = flags;
        this.roleCode = roleCode;
    }

    @Override
    public void run() {
        AppLinkRole role = AppLinkRole.fromInt(roleCode);
        callback.startAdvanced(cmdId, sessionId, flags, role);
    }
}
