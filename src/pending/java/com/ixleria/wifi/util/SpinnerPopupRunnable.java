/*
 * Runs the 5 GHz band probe for id 0; for any other id it acts on a Spinner's popup, either
 * dismissing it or re-applying its placement.
 */
package com.ixleria.wifi.util;

import android.graphics.Point;

import miuix.appcompat.widget.Spinner;

import ui.MathUtils;
import ui.PopupHelper;

/**
 * 按 id 分派的 Runnable：0 为 WiFi 能力探测，其余关闭或重新定位正在显示的 Spinner 弹窗
 */
public final class SpinnerPopupRunnable implements Runnable {

    public final int runnableId;
    public final Object taskData;

    public SpinnerPopupRunnable(Object data, int id) {
        this.runnableId = id;
        this.taskData = data;
    }

    @Override
    public final void run() {
        switch (runnableId) {
            case 0:
                WifiCapabilityHelper.probeSupport5GBand((WifiCapabilityHelper) taskData);
                break;
            default:
                Spinner spinner = (Spinner) taskData;
                Spinner.i_2 popupWindow = spinner.e;
                // Nothing happens unless e is non-null, showing and an instance of Spinner.f_2;
                // the null test comes first, so a null e never reaches isShowing.
                if (popupWindow != null && popupWindow.isShowing() && popupWindow instanceof Spinner.f_2) {
                    // When MathUtils.shouldDismissPopup(a) is true the popup is dismissed;
                    // otherwise e.g receives the spinner's current text direction and alignment.
                    if (MathUtils.shouldDismissPopup(spinner.a)) {
                        popupWindow.dismiss();
                    } else {
                        Point point = new Point();
                        PopupHelper.getWindowSize(spinner.getPopupContext(), point);
                        int direction = spinner.getTextDirection();
                        int alignment = spinner.getTextAlignment();
                        spinner.e.g(direction, alignment);
                    }
                }
                break;
        }
    }
}
