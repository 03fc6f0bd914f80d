/*
 * Chooses by runnableId between a P2P NoA capability probe, VirtualCameraProvider.runRegistration,
 * or asking the input method to show the soft keyboard for a View.
 */
package com.ixleria.wifi.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.xiaomi.dist.virtualcameraprovider.VirtualCameraProvider;

/**
 * 按 id 分派的 Runnable：0 为 WiFi 能力探测，1 为虚拟相机提供者任务，其余为显示软键盘
 */
public final class SoftInputRunnable implements Runnable {
    public final int runnableId;
    public final Object taskData;

    public SoftInputRunnable(Object data, int id) {
        this.runnableId = id;
        this.taskData = data;
    }

    @Override
    public final void run() {
        switch (runnableId) {
            case 0:
                WifiCapabilityHelper.probeP2pNoa((WifiCapabilityHelper) taskData);
                return;
            case 1:
                VirtualCameraProvider.runRegistration((VirtualCameraProvider) taskData);
                return;
            default:
                View targetView = (View) taskData;
                // The manager comes from the view's own context. showSoftInput with flags 0 asks
                // for the keyboard for targetView, and it generally needs that view to be focused
                // for the keyboard to appear.
                InputMethodManager imm = (InputMethodManager) targetView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(targetView, 0);
                break;
        }
    }
}
