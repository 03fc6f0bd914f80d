/*
 * Lists the key names for client-side level-connection command arguments, with each key string
 * equal to its field name. Each key carries an ArgType annotation naming the class its value is
 * expected to have. Callers pair a key with a value of that class when they build or read a
 * command.
 */
package com.xiaomi.mi_connect_service.app_interceptor.level_connection;

import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.IGovernor;

public class LevelConnClientCommandArgs {
    //连接Advanced时的type
    @ArgType(Integer.class)
    public static final String ADVANCED_TYPE = "ADVANCED_TYPE";
    /**
     * The value stored under this key is expected to be an EndPoint instance.
     */
    @ArgType(EndPoint.class)
    public static final String ENDPOINT = "ENDPOINT";
    @ArgType(Integer.class)
    public static final String APP_COMM_TYPE = "APP_COMM_TYPE";
    @ArgType(Integer.class)
    public static final String APP_COMM_DATA_TYPE = "APP_COMM_DATA_TYPE";
    //歸屬governor，會在此governor中找藍牙連結
    @ArgType(IGovernor.class)
    public static final String GOVERNOR = "GOVERNOR";
    //如果在App內沒有找到藍牙連結，是否允許創建新的藍牙連結
    @ArgType(Boolean.class)
    public static final String AUTO_CREATE = "AUTO_CREATE";
    //BLE掃描時需要的隱私服務加密類型
    @ArgType(Integer.class)
    public static final String SERVICE_SECURITY_TYPE = "SERVICE_SECURITY_TYPE";

    //Advance Link Role
    @ArgType(Integer.class)
    public static final String ADVANCE_LINK_ROLE = "ADVANCE_LINK_ROLE";
    //Basic Link Role
    @ArgType(Integer.class)
    public static final String BASIC_LINK_ROLE = "BASIC_LINK_ROLE";
    //比較App內Basic對象的連接級別，高於該連接級別的Basic才能與目標端建立連接
    @ArgType(Integer.class)
    public static final String LEVEL = "LEVEL";
    //比較App內Basic對象的連接模式，等於該連接模式才能與目標端建立連接
    @ArgType(Integer.class)
    public static final String MODE = "MODE";


    /**
     * Without a Retention annotation this uses class retention, so reflection cannot read the
     * recorded class at runtime.
     */
    public @interface ArgType {
        Class value();
    }

}
