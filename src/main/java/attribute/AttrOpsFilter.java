/*
 * A single check that decides, for each incoming AttrOps message, whether it is handled (true) or
 * ignored (false).
 */
package attribute;

import com.xiaomi.mi_connect_service.proto.AttributeProto.AttrOps;

/**
 * 处理/忽略来自对方的AttrOps消息
 */
public interface AttrOpsFilter
{
    boolean accept(AttrOps attrOps);
}
