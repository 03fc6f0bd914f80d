/*
 * Keeps one lazily created, process-wide instance whose init and unInit pass straight through to
 * the MiwearCore singleton, with each call synchronized on that instance.
 */
package com.xiaomi.continuity.miwear;

import android.content.Context;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.miwear.core.MiwearCore;

public class MiwearLink {

    private static MiwearLink sInstance;
    private static final String TAG = "MiwearLink";

    private MiwearLink() {
    }

    public static synchronized MiwearLink getInstance() {
        if (sInstance == null) {
            sInstance = new MiwearLink();
        }
        return sInstance;
    }

    public synchronized int init(@NonNull Context context) {
        return MiwearCore.getInstance().init(context);
    }


    public synchronized void unInit() { MiwearCore.getInstance().unInit();}


}
