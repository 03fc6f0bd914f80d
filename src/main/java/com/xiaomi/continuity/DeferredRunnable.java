package com.xiaomi.continuity;

import android.app.job.JobParameters;

import app.callback3.StateInfo;

import app.channel.ConnectWorkflow;

public final class DeferredRunnable implements Runnable {
    // kind 0 runs a job for ContinuityJobService, any other kind updates a workflow by its connection level
    public final int kind;
    public final Object owner;
    public final Object args;

    /**
     * run casts owner and args by kind, so their types must match the kind given here.
     */
    public DeferredRunnable(Object owner, Object args, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.args = args;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0:
                ContinuityJobService.handleStartJob((ContinuityJobService) owner, (JobParameters) args);
                break;
            default:
                ConnectWorkflow workflow = (ConnectWorkflow) owner;
                StateInfo info = (StateInfo) this.args;
                Integer level=2;
                // REMOTE_REJECT: level 1 rejects the basic link, any other the advanced one.
                if ((int) ((Integer) info.getExtra(level, "connLevel")) == 1) {
                    workflow.currentState.onPairing();
                } else {
                    workflow.currentState.onPairingFailed();
                }
       }
   }

}
