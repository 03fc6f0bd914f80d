/*
 * Acts as an androidx.startup initializer that stores the application Context in a static field
 * when create runs, with MiconnectSecurity listed as its dependency. getContext returns that
 * stored value. If create has not run yet, it fetches a Context through ArrayUtil.getContext,
 * caches it and logs it.
 */
package com.xiaomi.idm;

import android.content.Context;

import androidx.annotation.NonNull;

import app.ble3.ArrayUtil;
import app.ble3.Logger2;
import com.xiaomi.miconnect.security.MiconnectSecurity;
import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

/**
 * IDMRuntime 类负责管理组件的运行时信息和依赖关系。
 * 它提供了获取应用上下文的功能，并确保依赖于 MiconnectSecurity 组件。
 */
public class IDMRuntime implements Initializer {
    public static Context context;

    /**
     * 获取应用的上下文。
     * 如果上下文尚未设置，则通过反射获取。
     *
     * @return 应用的上下文
     */
    public static Context getContext() {
        if (context == null) {
            context = ArrayUtil.getContext();
            // toString is called on the fetched value, so a null result throws
            // NullPointerException here.
            Logger2.info("IDMRuntime", "getContext from Reflect context = " + context.toString());
        }
        return context;
    }

    /**
     * 创建并返回组件的实例。
     * 这里将传入的上下文存储在静态变量中，并返回 true。
     *
     * @param context 应用的上下文
     * @return 组件的实例（始终为 true）
     */
    @NonNull
    @Override
    public final Object create(@NonNull Context context) {
        IDMRuntime.context = context;
        return Boolean.TRUE;
    }

    /**
     * 返回组件的依赖项列表。
     * 此处返回依赖于 MiconnectSecurity 组件。
     *
     * @return 依赖的组件列表
     */
    @NonNull
    @Override
    public final List<Class<? extends Initializer<?>>> dependencies() {
        return (List) Collections.singletonList(MiconnectSecurity.class);
    }
}
