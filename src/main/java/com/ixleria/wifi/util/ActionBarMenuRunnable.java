/*
 * Dispatches on id to one of three jobs on the object held in data: a probeGoAp capability probe,
 * a text-size refresh of a SubtitleView, or a guarded call into an ActionBarView's menu presenter.
 * The cast happens inside run(), so an id paired with the wrong data type throws
 * ClassCastException there.
 */
package com.ixleria.wifi.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import actionbar.SubtitleView;

import miuix.appcompat.internal.app.widget.ActionBarView;
import miuix.appcompat.internal.view.menu.action.ActionMenuPresenter;

/**
 * 按 id 分派的 Runnable：0 为 WiFi 能力探测，1 更新子标题字号，
 * 其余在生命周期处于 RESUMED（或无生命周期）时调用 ActionMenuPresenter
 */
public final class ActionBarMenuRunnable implements Runnable {

    public final int id;
    public final Object data;

    public ActionBarMenuRunnable(Object data, int id) {
        this.id = id;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (id) {
            case 0: {
                WifiCapabilityHelper.probeGoAp((WifiCapabilityHelper) this.data);
                return;
            }
            case 1: {
                SubtitleView subtitleView = (SubtitleView) this.data;
                // The size is computed every time but applied only while the subtitle is in its
                // vertical layout; unit 0 is TypedValue.COMPLEX_UNIT_PX, so textSize is taken as
                // raw pixels.
                float textSize = subtitleView.computeTextSize();
                if (subtitleView.vertical) {
                    subtitleView.subtitleText.setTextSize(0, textSize);
                }
                return;
            }
            default: {
                ActionBarView actionBar = (ActionBarView) this.data;
                // Starts as true so an ActionBarView with a null N still gets the presenter call;
                // when N is set, any lifecycle state other than RESUMED skips the call, and a null
                // m0 also skips it.
                boolean lifecycleResumed = true;
                if (actionBar.N != null) {
                    LifecycleOwner owner = actionBar.N;
                    lifecycleResumed = owner.getLifecycle().getCurrentState().equals(Lifecycle.State.RESUMED);
                }
                if (lifecycleResumed) {
                    ActionMenuPresenter presenter = actionBar.m0;
                    if (presenter != null) {
                        presenter.r();
                    }
                }
                return;
            }
        }
    }
}
