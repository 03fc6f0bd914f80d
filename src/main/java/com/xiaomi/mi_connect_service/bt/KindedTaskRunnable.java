/*
 * Runnable whose kind decides how target and argument are cast and used: 0 starts MiConnect
 * advertising on a BtClassicGovernor with the given data and the governor's current mode, 1 sets a
 * FilterSortView indicator's layout params, and any other value handles a lost connection for a
 * ConnectWorkflow. The casts happen only when the task runs, so a mismatched pair throws
 * ClassCastException at that point.
 */
package com.xiaomi.mi_connect_service.bt;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectAdvData;

import app.channel.AbstractChannel;
import app.channel.ConnectWorkflow;
import app.callback3.StateInfo;
import app.ble3.Logger2;

import miuix.miuixbasewidget.widget.FilterSortView;

public final class KindedTaskRunnable implements Runnable {
    public final Object target;
    public final Object argument;
    public final int kind;

    public KindedTaskRunnable(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BtClassicGovernor governor = (BtClassicGovernor) this.target;
                MiConnectAdvData advData = (MiConnectAdvData) this.argument;
                governor.btAdvertising.startMiConnectAdvertising(advData, governor.mode);
                break;
            case 1:
                FilterSortView filterSortView = (FilterSortView) this.target;
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.argument;
                filterSortView.indicator.setLayoutParams(params);
                break;
            default:
                ConnectWorkflow workflow = (ConnectWorkflow) target;
                StateInfo state = (StateInfo) argument;
                workflow.getClass();
                Logger2.info("LevelAppBypassWorkflow", "handleConnectionLost");
                // The lost endpoint comes from the state's endPoint extra; without it, nothing
                // else happens.
                EndPoint endPoint = (EndPoint) state.getExtra(null, "endPoint");
                if (endPoint == null) {
                    Logger2.info("LevelAppBypassWorkflow", "endPoint is null");
                    return;
                }
                AbstractChannel basicChannel = workflow.basicChannel;
                // The basic channel is checked first: if its endpoint matches and dealLost accepts
                // the loss for the endpoint's discovery type id, the current state times out and
                // the advanced channel is skipped.
                if (basicChannel != null && endPoint.equals(basicChannel.endPoint) && basicChannel.dealLost(endPoint.discType.getId())) {
                    Logger2.info("LevelAppBypassWorkflow", "basic connection lost");
                    workflow.currentState.onTimeout();
                    return;
                }
                AbstractChannel advancedChannel = workflow.advancedChannel;
                if (advancedChannel != null && endPoint.equals(advancedChannel.endPoint) && endPoint.discType.getId() == advancedChannel.endPoint.discType.getId()) {
                    // A lost endpoint that matches the advanced channel with the same discovery
                    // type id restarts the current state; an endpoint that matches neither channel
                    // does nothing.
                    workflow.currentState.onStart();
                }
                break;
        }
    }
}
