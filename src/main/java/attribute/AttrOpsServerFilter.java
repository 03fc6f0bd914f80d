/*
 * Decides which incoming AttrOps messages the server side handles. It accepts write, read,
 * set-notify and unset-notify requests, NOTIFYPULL, and messages with no action set, mirroring the
 * client filter with requests in place of responses.
 */
package attribute;

import app.ble3.Logger2;
import com.xiaomi.mi_connect_service.proto.AttributeProto.AttrOps;
import com.xiaomi.mi_connect_service.proto.AttributeProto.AttrOps.ActionCase;

/**
 * Server端的actionFilter，只接收 WriteReq，ReadReq，SetNotifyReq，UnsetNotifyReq，NotifyPull 以及未设置action的消息
 */
public final class AttrOpsServerFilter implements AttrOpsFilter
{
    public AttrOpsServerFilter()
    {
    }

    @Override
    public boolean accept(AttrOps ops)
    {
        if (ops.getActionCase() == ActionCase.WRITEREQ)
        {
            return true;
        }
        else if (ops.getActionCase() == ActionCase.READREQ)
        {
            return true;
        }
        else if (ops.getActionCase() == ActionCase.SETNOTIFYREQ)
        {
            return true;
        }
        else if (ops.getActionCase() == ActionCase.UNSETNOTIFYREQ)
        {
            return true;
        }
        else if (ops.getActionCase() == ActionCase.NOTIFYRSP)
        {
            // NOTIFYRSP is rejected with an error log. Every response kind, and NOTIFYREQ and
            // NOTIFYPUSH, reach the final branch and are rejected without a log.
            Logger2.error("AttrOpsServerFilter", "!!!不应该收到NOTIFYRSP，改成NOTIFYPULL了");
            return false;
        }
        else
        {
            return ops.getActionCase() == ActionCase.NOTIFYPULL ? true : ops.getActionCase() == ActionCase.ACTION_NOT_SET;
        }
    }
}
