/*
 * Lists the key names for server-side level-connection command arguments, with each string equal
 * to its field name. An ArgType annotation on each key names the class its value should have.
 */
package com.xiaomi.mi_connect_service.app_interceptor.level_connection;

import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.IGovernor;

public class LevelConnServerCommandArgs {
    /**
     * Only the server side has this key; the client argument list has no BASIC_TYPE.
     */
    @ArgType(Integer.class)
    public static final String BASIC_TYPE = "BASIC_TYPE";

    //连接Advanced时的type
    @ArgType(Integer.class)
    public static final String ADVANCED_TYPE = "ADVANCED_TYPE";
    //監聽端的標識ID
    @ArgType(EndPoint.class)
    public static final String ENDPOINT = "ENDPOINT";
    //歸屬governor，會在此governor中找藍牙連結
    @ArgType(IGovernor.class)
    public static final String GOVERNOR = "GOVERNOR";
    //如果在App內沒有找到藍牙連結，是否允許創建新的藍牙連結
    @ArgType(Boolean.class)
    public static final String AUTO_CREATE = "AUTO_CREATE";
    //比較App內Basic對象的連接級別，高於該連接級別的Basic才能與目標端建立連接
    @ArgType(Integer.class)
    public static final String LEVEL = "LEVEL";
    //比較App內Basic對象的連接模式，等於該連接模式才能與目標端建立連接 (Basic)
    @ArgType(Integer.class)
    public static final String MODE = "MODE";
    //Full 類型
    @ArgType(Boolean.class)
    public static final String FULL = "FULL";
    //比較App內Basic對象的連接模式，等於該連接模式才能與目標端建立連接 (BasicMode)
    @ArgType(Integer.class)
    public static final String BASIC_MODE = "BASIC_MODE";


    /**
     * This is a separate annotation type from the client's ArgType, so tooling has to handle the
     * two apart.
     */
    public @interface ArgType {
        Class value();
    }

}
