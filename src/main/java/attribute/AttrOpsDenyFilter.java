/*
 * Logs every AttrOps message it receives and rejects it, so no message is ever handled.
 */
package attribute;

import app.ble3.Logger2;
import com.xiaomi.mi_connect_service.proto.AttributeProto;

/**
 * 忽略所有的数据
 */
public final class AttrOpsDenyFilter implements AttrOpsFilter {
    @Override
    public boolean accept(AttributeProto.AttrOps attrOps) {
        Logger2.info("AttrOpsClientFilter", "--shouldDeal--" + attrOps);
        return false;
    }
}
