package servicefields;

import com.lanvirel.common.field.FieldDefinition;
import com.lanvirel.common.property.DataType;

/**
 * The fields every spec service carries.
 */
public final class ServiceFieldKeys {
    public static final FieldDefinition type = new FieldDefinition("type", DataType.STRING);
    public static final FieldDefinition id = new FieldDefinition("id", DataType.INT);
    public static final FieldDefinition name = new FieldDefinition("name", DataType.STRING);
    public static final FieldDefinition description = new FieldDefinition("description", DataType.STRING);
    public static final FieldDefinition version = new FieldDefinition("version", DataType.STRING);
    public static final FieldDefinition status = new FieldDefinition("status", DataType.INT);
    public static final FieldDefinition extras = new FieldDefinition("extras", DataType.STRING);

    private ServiceFieldKeys() {
    }
}
