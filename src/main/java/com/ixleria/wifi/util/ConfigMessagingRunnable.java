/*
 * Dispatches on taskId to five jobs: a GC-station capability probe,
 * ServiceStaticConfigProxy.runDestroy, marking a local app server stopped after a P2P connect
 * failure, switching a SubtitleView into vertical layout, or a notification-delegation setup for
 * FirebaseMessaging. dataHolder is cast inside run() to the type each branch expects. The P2P and
 * Firebase branches reach shared state only through the objects they receive, not through fields
 * of this class.
 */
package com.ixleria.wifi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;

import actionbar.SubtitleView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticConfigProxy;
import com.xiaomi.mi_connect_service.ServiceListenerAdapter;

import java.util.List;

import app.ble3.Logger2;

import miuix.appcompat.R;

import proxy.AdvDataSource;

import app.remote2.LocalAppServer;

import tasks.TaskHolder;
import tasks.TaskUtils;

/**
 * 按 id 分派的 Runnable：0 为 WiFi 能力探测，1 为静态配置代理任务，2 处理 P2P 连接失败，
 * 3 将子标题切换为纵向布局，其余初始化 Firebase 通知代理
 */
public final class ConfigMessagingRunnable implements Runnable {

    public final int taskId;
    public final Object dataHolder;

    public ConfigMessagingRunnable(Object data, int id) {
        this.taskId = id;
        this.dataHolder = data;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                WifiCapabilityHelper.probeGcStation((WifiCapabilityHelper) dataHolder);
                return;
            case 1:
                ServiceStaticConfigProxy.runDestroy((ServiceStaticConfigProxy) dataHolder);
                return;
            case 2:
                ServiceListenerAdapter adapter = (ServiceListenerAdapter) dataHolder;
                Logger2.log("MiConnectService", "MiConnect onP2PConnectFail");
                // Only the first server whose serverId is 3 is marked not started, because the
                // loop breaks after it; an empty list or no match leaves every server unchanged.
                for (LocalAppServer server : (List<LocalAppServer>) adapter.outer.getService().governorRegistry.serverListView) {
                    if (server.serverId == 3) {
                        server.started = false;
                        break;
                    }
                }
                break;
            case 3:
                SubtitleView subtitleView = (SubtitleView) dataHolder;
                Context context = subtitleView.context;
                Resources res = context.getResources();
                // Orientation 1 is LinearLayout.VERTICAL. The background is removed and the
                // padding zeroed, so only the top and bottom margins set below space the text.
                subtitleView.container.setOrientation(1);
                subtitleView.subtitleText.setTextAppearance(context, subtitleView.verticalTextAppearance);
                subtitleView.subtitleText.setBackground(null);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)subtitleView.subtitleText.getLayoutParams();
                params.setMarginStart(0);
                params.topMargin = res.getDimensionPixelOffset(R.dimen.action_bar_subtitle_top_margin);
                params.bottomMargin = res.getDimensionPixelOffset(R.dimen.action_bar_subtitle_bottom_margin);
                subtitleView.subtitleText.setPadding(0, 0, 0, 0);
                subtitleView.subtitleText.setLayoutParams(params);
                // vertical is set before computeTextSize, so the guard below always passes and the
                // new size is applied in raw pixels (unit 0).
                subtitleView.vertical = true;
                float textSize = subtitleView.computeTextSize();
                if (subtitleView.vertical) {
                    subtitleView.subtitleText.setTextSize(0, textSize);
                }
                return;
            default:
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) dataHolder;
                // Falls back to d itself when getApplicationContext() returns null, so the
                // preferences lookup still has a context.
                Context appCtx = firebaseMessaging.d.getApplicationContext();
                if (appCtx == null) {
                    appCtx = firebaseMessaging.d;
                }
                SharedPreferences prefs = appCtx.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
                // The setup is skipped once proxy_notification_initialized is true in the
                // com.google.firebase.messaging preferences; this branch only reads that flag.
                if (!prefs.getBoolean("proxy_notification_initialized", false)) {
                    // Stays true unless the manifest metadata carries
                    // firebase_messaging_notification_delegation_enabled. For example, that key
                    // set to false yields false, while missing metadata, a missing key or a
                    // NameNotFoundException keeps true.
                    boolean delegateToFirebase = true;
                    try {
                        Context ctx = firebaseMessaging.d.getApplicationContext();
                        PackageManager pm = ctx.getPackageManager();
                        if (pm != null) {
                            ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                            if (appInfo != null) {
                                Bundle meta = appInfo.metaData;
                                if (meta != null && meta.containsKey("firebase_messaging_notification_delegation_enabled")) {
                                    delegateToFirebase = appInfo.metaData.getBoolean("firebase_messaging_notification_delegation_enabled");
                                }
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // 保持默认值 true
                    }
                    // On API 29 (Android Q) and later, AdvDataSource runs synchronously on this
                    // thread with a new TaskHolder; on older versions TaskUtils.complete(null) is
                    // called instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        TaskHolder taskHolder = new TaskHolder();
                        new AdvDataSource(firebaseMessaging.d, delegateToFirebase, taskHolder).run();
                    } else {
                        TaskUtils.complete(null);
                    }
                }
                return;
        }
    }
}
