/*
 * Dispatches on taskId to five jobs: a static-ARP P2P probe, an advertising update on
 * MiConnectService, a background update and a size update for subtitles, or a conditional call
 * into FirebaseMessaging. dataHolder is cast in run() to the type each branch needs.
 */
package com.ixleria.wifi.util;

import actionbar.SubtitleView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.xiaomi.mi_connect_service.MiConnectService;

import miuix.appcompat.R;
import miuix.appcompat.internal.app.widget.ActionBarView;

/**
 * 按 id 分派的 Runnable：0 为 WiFi 能力探测，1 为 MiConnectService 任务，
 * 2、3 为子标题背景与字号更新，其余为 FirebaseMessaging 任务
 */
public final class ServiceSubtitleRunnable implements Runnable {
    public final int taskId;
    public final Object dataHolder;

    public ServiceSubtitleRunnable(Object data, int id) {
        this.taskId = id;
        this.dataHolder = data;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                WifiCapabilityHelper.probeP2pStaticArp((WifiCapabilityHelper) dataHolder);
                break;
            case 1:
                MiConnectService service = (MiConnectService) dataHolder;
                // update is always called with the fixed argument 1.
                service.advertisingManager.update(1);
                break;
            case 2:
                SubtitleView subtitleView = (SubtitleView) dataHolder;
                // Only the landscape background is applied here; orientation, margins and the
                // vertical flag stay as they are.
                subtitleView.subtitleText.setBackgroundResource(R.drawable.miuix_appcompat_action_bar_subtitle_bg_land);
                break;
            case 3:
                ActionBarView actionBarView = (ActionBarView) dataHolder;
                SubtitleView subtitle = actionBarView.d0;
                if (subtitle != null) {
                    float textSize = subtitle.computeTextSize();
                    // The size is applied in raw pixels (unit 0) only while the subtitle is
                    // vertical; a null d0 skips the whole branch.
                    if (subtitle.vertical) {
                        subtitle.subtitleText.setTextSize(0, textSize);
                    }
                }
                break;
            default:
                FirebaseMessaging fm = (FirebaseMessaging) dataHolder;
                // e() runs only when g.b() returns true; otherwise the branch ends without any
                // call.
                boolean needSynchronizeForAll = fm.g.b();
                if (needSynchronizeForAll) {
                    fm.e();
                    return;
                }
                break;
        }
    }
}
