/*
 * Turns a protobuf list of ByteString values into a list of plain byte arrays, either copying each
 * value as it is or passing each one through CompressionUtil.decompress first. Both methods keep
 * the input order and give one output array per input element.
 */
package attribute;

import app.ble3.CompressionUtil;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 将ByteString列表转换为byte[]列表
 */
public final class AttrOpsBytesUtil {
    /**
     * 将ByteString列表转换为byte[]列表
     */
    public static List<byte[]> toByteArrays(List<ByteString> byteStringList) {
        // Null and empty input both return Collections.emptyList(), which cannot be added to, so a
        // caller that wants to append must copy the result first.
        if (byteStringList == null) {
            return Collections.emptyList();
        } else if (byteStringList.size() <= 0) {
            return Collections.emptyList();
        } else {
            List<byte[]> byteArrays = new ArrayList();

            for (ByteString byteString : byteStringList) {
                byteArrays.add(byteString.toByteArray());
            }

            return byteArrays;
        }
    }

    /**
     * 将压缩后的ByteString列表解压为byte[]列表
     */
    public static List<byte[]> toDecodedByteArrays(List<ByteString> byteStringList)
    {
        if (byteStringList == null) {
            return Collections.emptyList();
        } else if (byteStringList.size() <= 0) {
            return Collections.emptyList();
        } else {
            List<byte[]> byteArrays = new ArrayList<>();

            for (ByteString byteString : byteStringList) {
                byteArrays.add(CompressionUtil.decompress(byteString.toByteArray()));
            }

            return byteArrays;
        }
    }
}
