/*
 * Dispatches on id to one of four jobs: a static-IP P2P probe, marking a local app server stopped
 * after a P2P connection loss, giving an ActionBar item view its themed background, or the static
 * ActionBarView.p call. data is cast inside run() to the type each branch expects.
 */
package com.ixleria.wifi.util;

import actionbar.ActionBarBackgroundHolder;

import com.xiaomi.mi_connect_service.ServiceListenerAdapter;

import java.util.List;

import app.ble3.Logger2;

import miuix.appcompat.internal.app.widget.ActionBarView;

import app.remote2.LocalAppServer;

import theme.ThemeUtils;

/**
 * 按 id 分派的 Runnable：0 为 WiFi 能力探测，1 处理 P2P 连接丢失，
 * 2 设置 ActionBar 项背景，其余为 ActionBarView 任务
 */
public final class P2PConnectionRunnable implements Runnable {

    public final int id;
    public final Object data;

    public P2PConnectionRunnable(Object data, int id) {
        this.id = id;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0: {
                WifiCapabilityHelper.probeP2pStaticIp((WifiCapabilityHelper) this.data);
                return;
            }
            case 1: {
                ServiceListenerAdapter adapter = (ServiceListenerAdapter) this.data;
                Logger2.e("MiConnectService", "MiConnect onP2PConnectLost");
                // Stops at the first server with serverId 3 and sets its started flag to false; if
                // none matches, the loop ends and run() returns with nothing changed.
                for (LocalAppServer server : (List<LocalAppServer>) adapter.outer.getService().governorRegistry.serverListView) {
                    if (server.serverId == 3) {
                        server.started = false;
                        return;
                    }
                }
                return;
            }
            case 2: {
                ActionBarBackgroundHolder holder = (ActionBarBackgroundHolder) this.data;
                // The drawable is resolved from the holder's context against
                // android.R.attr.actionBarItemBackground, so it follows the theme of that context.
                holder.targetView.setBackground(ThemeUtils.resolveDrawable(holder.context, android.R.attr.actionBarItemBackground));
                return;
            }
            default: {
                ActionBarView.p((ActionBarView) this.data);
                return;
            }
        }
    }
}
