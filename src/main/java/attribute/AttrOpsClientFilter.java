/*
 * Decides, only from the action a message carries, which incoming AttrOps messages the client side
 * handles. It accepts write, read, set-notify and unset-notify responses, NOTIFYPUSH, and messages
 * with no action set.
 */
package attribute;

import app.ble3.Logger2;
import com.xiaomi.mi_connect_service.proto.AttributeProto.AttrOps;
import com.xiaomi.mi_connect_service.proto.AttributeProto.AttrOps.ActionCase;

public final class AttrOpsClientFilter implements AttrOpsFilter
{
    public AttrOpsClientFilter()
    {
    }

    @Override
    public boolean accept(AttrOps ops)
    {
        if (ops.getActionCase() == ActionCase.WRITERSP)
        {
            return true;
        }
        else if (ops.getActionCase() == ActionCase.READRSP)
        {
            return true;
        }
        else if (ops.getActionCase() == ActionCase.SETNOTIFYRSP)
        {
            return true;
        }
        else if (ops.getActionCase() == ActionCase.UNSETNOTIFYRSP)
        {
            return true;
        }
        else if (ops.getActionCase() == ActionCase.NOTIFYREQ)
        {
            // NOTIFYREQ is rejected with an error log. Every request kind, and NOTIFYRSP and
            // NOTIFYPULL, reach the final branch, match neither value there and are rejected
            // without a log.
            Logger2.error("AttrOpsClientFilter", "!!!不应该收到NOTIFYREQ，改为NOTIFYPUSH了");
            return false;
        }
        else
        {
            return ops.getActionCase() == AttrOps.ActionCase.NOTIFYPUSH ? true : ops.getActionCase() == ActionCase.ACTION_NOT_SET;
        }
    }
}
