/*
 * Declares seven FieldDefinition constants, each pairing a key string with a DataType: four
 * strings or text, two booleans and two numeric progress and status fields.
 */
package ota.fields;

import com.lanvirel.common.field.FieldDefinition;
import com.lanvirel.common.property.DataType;

public final class OtaFields {
    public static final FieldDefinition updating = new FieldDefinition("updating", DataType.BOOL);
    /**
     * The Java names differ from some keys; currentVersion is stored under "curr" and latestFlag
     * under "isLatest".
     */
    public static final FieldDefinition currentVersion = new FieldDefinition("curr", DataType.STRING);
    public static final FieldDefinition latestVersion = new FieldDefinition("latest", DataType.STRING);
    public static final FieldDefinition latestFlag = new FieldDefinition("isLatest", DataType.BOOL);
    public static final FieldDefinition description = new FieldDefinition("description", DataType.STRING);
    public static final FieldDefinition otaProgress = new FieldDefinition("ota_progress", DataType.UINT8);
    public static final FieldDefinition otaStatus = new FieldDefinition("ota_status", DataType.INT);
}
