/*
 * Runs a channel-165 P2P probe, switches a SubtitleView into horizontal layout, or refreshes the
 * subtitle size of an ActionBarView, depending on runnableId. The horizontal switch and the size
 * refresh share the vertical flag on SubtitleView: the switch clears it, and the refresh resizes
 * only when it is set.
 */
package com.ixleria.wifi.util;

import android.content.Context;
import android.content.res.Resources;
import android.widget.LinearLayout;

import actionbar.SubtitleView;

import miuix.appcompat.R;
import miuix.appcompat.internal.app.widget.ActionBarView;

/**
 * 按 id 分派的 Runnable：0 为 WiFi 能力探测，1 将子标题切换为横向布局，其余更新子标题字号
 */
public final class ActionBarSubtitleRunnable implements Runnable {
    public final int runnableId;
    public final Object taskData;

    public ActionBarSubtitleRunnable(Object data, int id) {
        this.runnableId = id;
        this.taskData = data;
    }

    @Override
    public final void run() {
        switch (runnableId) {
            case 0:
                WifiCapabilityHelper.probeP2pChannel165((WifiCapabilityHelper) taskData);
                break;
            case 1: {
                SubtitleView subtitleView = (SubtitleView) taskData;
                Context context = subtitleView.context;
                Resources res = context.getResources();
                // Orientation 0 is LinearLayout.HORIZONTAL; the text then takes the horizontal
                // appearance and the landscape background.
                subtitleView.container.setOrientation(0);
                subtitleView.subtitleText.setTextAppearance(context, subtitleView.horizontalTextAppearance);
                subtitleView.subtitleText.setBackgroundResource(R.drawable.miuix_appcompat_action_bar_subtitle_bg_land);
                // The cast to LinearLayout.LayoutParams holds only while subtitleText sits
                // directly in a LinearLayout; the edited params are written back with
                // setLayoutParams so the new margins take effect on the next layout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)subtitleView.subtitleText.getLayoutParams();
                params.setMarginStart(res.getDimensionPixelOffset(R.dimen.miuix_appcompat_action_bar_subtitle_start_margin));
                params.topMargin = 0;
                params.bottomMargin = 0;
                subtitleView.subtitleText.setLayoutParams(params);
                // Cleared last, so later size refreshes skip this subtitle until something sets
                // vertical back to true.
                subtitleView.vertical = false;
                break;
            }
            default:
                ActionBarView actionBarView = (ActionBarView) taskData;
                SubtitleView subtitle = actionBarView.d0;
                // A null d0 makes this branch a no-op; otherwise the size is applied in raw pixels
                // only while the subtitle is vertical.
                if (subtitle != null) {
                    float textSize = subtitle.computeTextSize();
                    if (subtitle.vertical) {
                        subtitle.subtitleText.setTextSize(0, textSize);
                    }
                }
                break;
        }
    }
}
