/*
 * Abstract base that gives each subclass instance one public, mutable dataType field.
 */
package miot.property;

import com.lanvirel.common.property.DataType;

public abstract class PropertyHolder {
    public DataType dataType;
}
