/*
 * Fixed 128-bit UUIDs that share one base and differ only in the first 32-bit field, and each name
 * ends with that field's hex value. So uuidConst0A starts with 0000000a and uuidConst0FFF with
 * 00000fff. They are parsed once, when the class initializes.
 */
package com.xiaomi.mi_connect_service.constant;

import java.util.UUID;

public final class ConnUuids {
    public static final UUID uuidConst00 = UUID.fromString("00000000-09da-4bed-9652-f507366fcfc5");
    public static final UUID uuidConst01 = UUID.fromString("00000001-09da-4bed-9652-f507366fcfc5");
    public static final UUID uuidConst03 = UUID.fromString("00000003-09da-4bed-9652-f507366fcfc5");
    public static final UUID uuidConst04 = UUID.fromString("00000004-09da-4bed-9652-f507366fcfc5");
    public static final UUID uuidConst05 = UUID.fromString("00000005-09da-4bed-9652-f507366fcfc5");
    public static final UUID uuidConst06 = UUID.fromString("00000006-09da-4bed-9652-f507366fcfc5");
    public static final UUID uuidConst07 = UUID.fromString("00000007-09da-4bed-9652-f507366fcfc5");
    public static final UUID uuidConst08 = UUID.fromString("00000008-09da-4bed-9652-f507366fcfc5");

    public static final UUID uuidConst0A = UUID.fromString("0000000a-09da-4bed-9652-f507366fcfc5");

    public static final UUID uuidConst0B = UUID.fromString("0000000b-09da-4bed-9652-f507366fcfc5");

    public static final UUID uuidConst0FFF = UUID.fromString("00000fff-09da-4bed-9652-f507366fcfc5");
}
