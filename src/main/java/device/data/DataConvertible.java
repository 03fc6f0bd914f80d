/*
 * Contract for objects that serialize to bytes and can be converted to another DataConvertible
 * type chosen by class.
 */
package device.data;

public interface DataConvertible {
    byte[] toBytes();

    <T extends DataConvertible> T asType(Class<T> cls);
}
