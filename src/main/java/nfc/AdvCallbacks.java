/*
 * Callback contract for delivering parsed NFC advertisement data to listeners.
 */
package nfc;

import com.xiaomi.mi_connect_service.proto.AttributeProto;

public interface AdvCallbacks {
    interface AdvListener {
        void onAdvReceived(AttributeProto.AttrAdvData attrAdvData);
    }
}
