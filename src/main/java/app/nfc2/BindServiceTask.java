/*
 * Binds the shared controller to the NFC proxy service and runs on the controller's single-thread
 * executor; on the one product it checks by name, it binds only when the build's incremental
 * version parses as a number of at least 1660.
 */
package app.nfc2;

import android.os.Build;

import app.ble3.Logger2;

/**
 * 绑定蓝牙服务的任务类
 */
public final class BindServiceTask implements Runnable {
   public final NfcController controller;

    public BindServiceTask(NfcController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        boolean isJobs = "jobs".equals(android.os.Build.PRODUCT);
        if(isJobs) {
            try {
                String incremental = Build.VERSION.INCREMENTAL;
                // A non-numeric incremental string throws here and the exception is swallowed
                // below, so that build gets no bind.
                int verCode = Integer.parseInt(incremental);
                if (verCode >= 1660) {
                    NfcController.bindProxyService(controller);
                } else {
                    Logger2.d("TvNfcController" ,"do not bind bt service in jobs which version is %s", incremental);
                }
            } catch (NumberFormatException ignored) {}
        } else {
            // bind nfc proxy service.
            NfcController.bindProxyService(controller);
        }
    }
}
