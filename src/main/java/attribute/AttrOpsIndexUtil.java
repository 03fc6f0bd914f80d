/*
 * Reads the index field from whichever action an AttrOps message carries, returning -1 when none
 * is found. The switch picks a branch from getActionCase() and then reads the index of the
 * matching sub-message.
 */
package attribute;

import com.xiaomi.mi_connect_service.proto.AttributeProto.AttrOps;

/**
 *  获取AttrOps消息中的index
 */
public final class AttrOpsIndexUtil
{
    public AttrOpsIndexUtil()
    {
    }

    public static int indexOf(AttrOps ops)
    {
        // The cases have no break, so when a has-check fails, control falls into the cases below
        // it. It ends at return -1 unless a later has-check succeeds. ACTION_NOT_SET, NOTIFYPUSH,
        // NOTIFYPULL and any other action have no case here and go straight to -1.
        switch (ops.getActionCase())
        {
            case WRITEREQ:
                if (ops.hasWriteReq())
                {
                    return ops.getWriteReq().getIndex();
                }
            case WRITERSP:
                if (ops.hasWriteRsp())
                {
                    return ops.getWriteRsp().getIndex();
                }
            case READREQ:
                if (ops.hasReadReq())
                {
                    return ops.getReadReq().getIndex();
                }
            case READRSP:
                if (ops.hasReadRsp())
                {
                    return ops.getReadRsp().getIndex();
                }
            case NOTIFYREQ:
                if (ops.hasNotifyReq())
                {
                    return ops.getNotifyReq().getIndex();
                }
            case NOTIFYRSP:
                if (ops.hasNotifyRsp())
                {
                    return ops.getNotifyRsp().getIndex();
                }
            case SETNOTIFYREQ:
                if (ops.hasSetNotifyReq())
                {
                    return ops.getSetNotifyReq().getIndex();
                }
            case SETNOTIFYRSP:
                if (ops.hasSetNotifyRsp())
                {
                    return ops.getSetNotifyRsp().getIndex();
                }
            case UNSETNOTIFYREQ:
                if (ops.hasUnsetNotifyReq())
                {
                    return ops.getUnsetNotifyReq().getIndex();
                }
            case UNSETNOTIFYRSP:
                if (ops.hasUnsetNotifyRsp())
                {
                    return ops.getUnsetNotifyRsp().getIndex();
                }

        }
        return -1;
    }
}
