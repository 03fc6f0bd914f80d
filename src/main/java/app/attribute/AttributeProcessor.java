/*
 * Base type for attribute handlers, each of which does its work in process(), plus static helpers
 * that frame and unframe attribute payloads on a ConnectionInfo2. Reads strip a length header and
 * decrypt the body only for the types listed by needsEncryption; writes do the reverse, encrypting
 * first and then prefixing the length.
 */
package app.attribute;

import com.xiaomi.mi_connect_service.ConnectionInfo2;

import app.crypto2.Encryptor;
import decrypt.Decryptor;
import app.ble3.Logger2;

public abstract class AttributeProcessor {

    public abstract void process();

    // Attribute values are a 2-byte little-endian length followed by the data.
    public static byte[] extractValue(ConnectionInfo2 connection) {
        connection.getPayload();
        if (connection.getPayload().length < 2) {
            Logger2.e("AttributeProcessor", "attr.getValue().length < 2 !!");
            return null;
        }

        // Example: payload 03 00 AA BB CC DD gives len 3 and returns AA BB CC, ignoring the
        // trailing byte; a header that claims more bytes than are present returns null.
        int len = (connection.getPayload()[1] & 0xFF) << 8;
        len += connection.getPayload()[0] & 0xFF;
        if (len > (connection.getPayload().length - 2)) {
            Logger2.e("AttributeProcessor", "getAttributeValue: length error!!");
            return null;
        }

        byte[] ret = new byte[len];
        System.arraycopy(connection.getPayload(), 2, ret, 0, len);
        return ret;
    }

    /**
     * Unframes the same way as extractValue. The decryptor is called only for encrypted types, and
     * its result, which may be null, is returned unchanged.
     */
    public static byte[] readDecryptedValue(ConnectionInfo2 connection, int attributeType, Decryptor decryptor) {
        connection.getPayload();
        if (connection.getPayload().length < 2) {
            Logger2.e("AttributeProcessor", "attr.getValue().length < 2 !");
            return null;
        }

        int len = (connection.getPayload()[1] & 0xFF) << 8;
        len += connection.getPayload()[0] & 0xFF;
        if (len > (connection.getPayload().length - 2)) {
            Logger2.e("AttributeProcessor", "getAttributeValue: length error!!");
            return null;
        }

        byte[] ret = new byte[len];
        System.arraycopy(connection.getPayload(), 2, ret, 0, len);

        if (needsEncryption(attributeType)) {
            ret = decryptor.decrypt(ret);
        }
        return ret;
    }

    /**
     * Only types 5, 6, 7, 10, 11 and 14 are encrypted; every other type passes through the read
     * and write helpers in plain form.
     */
    public static boolean needsEncryption(int attributeType) {
        switch (attributeType) {
            case 5:
            case 6:
            case 7:
            case 10:
            case 11:
                break;
            default:
                if (attributeType != 14) {
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * A null input, or a null result from the encryptor, returns without touching the connection
     * payload.
     */
    public static void writeEncryptedValue(ConnectionInfo2 connection, int attributeType, byte[] data, Encryptor encryptor) {
        if (data == null) {
            return;
        }
        if (needsEncryption(attributeType)) {
            data = encryptor.encrypt(data);
        }
        if (data == null) {
            return;
        }
        // The header holds only the low 16 bits of the length, the same 2-byte format that the
        // read helpers parse.
        byte[] ret = new byte[data.length + 2];
        ret[0] = (byte) (data.length & 0xFF);
        ret[1] = (byte) ((data.length >> 8) & 0xFF);
        System.arraycopy(data, 0, ret, 2, data.length);
        connection.setPayload(ret);
    }

    public static void writeValue(ConnectionInfo2 connection, byte[] value) {
        if (value == null) {
            return;
        }
        byte[] data = new byte[value.length + 2];
        data[0] = (byte) (value.length & 0xFF);
        data[1] = (byte) ((value.length >> 8) & 0xFF);
        System.arraycopy(value, 0, data, 2, value.length);
        connection.setPayload(data);
    }
}
