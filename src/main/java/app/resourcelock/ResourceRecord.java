/*
 * Mutable holder for one resource allocation attempt: type and instanceId are fixed by the
 * constructor, and every other field is assigned afterwards. ResourceLockManager builds its
 * AllocationResult from the type, code, subCode, msg and winnerBizId of the record a task returns.
 * ResourcePool matches records by remoteDeviceId, and DeathRecipientHandler releases resources by
 * ownerBizId and packageName. Only ownerBizId is volatile; the other mutable fields have no
 * synchronization of their own.
 */
package app.resourcelock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.mi_connect_service.LocalAppServerHolder;
import com.xiaomi.resource.lock.common.ResourceConstants;

import java.util.List;

/**
 * 资源匹配记录的类
 *
 * <p>
 * 只有当资源管控流程返回申请资源成功时，资源持有资源的基础信息才会被记录下来
 * </p>
 */
public final class ResourceRecord {
    /** 资源的 type 具体值由 {@link ResourceConstants.Type} 指定 */
    @NonNull
    @ResourceConstants.Type
    public final String type;

    /** 资源实例的 id */
    @NonNull
    public final String instanceId;

    /** 当前占用资源所隶属的 biz_id */
    @Nullable
    public volatile String ownerBizId;

    /** 使用该资源的主体所在进程包名 */
    @Nullable
    public String packageName;

    /** 使用该资源的服务名 */
    @Nullable
    public String serviceName;

    /** 资源申请的来源 */
    public int source;

    /** 这份资源被申请获取的时间 */
    public long acquireTimestamp;

    /** 冲突策略规则 */
    public List<String> yieldAllConflictPolicyRules;

    public List<String>  yieldNoneConflictPolicyRules;

    /** 当前资源记录所属的远端设备 id */
    @Nullable
    public String remoteDeviceId;

    public LocalAppServerHolder listener;

    /** 抢占时胜出方的 biz_id */
    @Nullable
    public String winnerBizId;

    /** code 则是申请流程的最终状态码，当成功时，才会被 ResourcePool 记录 */
    public int code;

    /** 子码 */
    public int subCode;

    /** 错误的具体信息 */
    @Nullable
    public String msg;

    /**
     * Neither argument is checked for null; the NonNull annotations only document the contract.
     */
    public ResourceRecord(@NonNull String type, @NonNull String instanceId) {
        this.type = type;
        this.instanceId = instanceId;
    }

    @NonNull
    @Override
    public String toString() {
        // The lists and the listener are printed through their own toString, and unset references
        // appear as the text null.
        return "ResourceRecord{"
                + "type='" + type + '\'' +
                ", instanceId='" + instanceId + '\'' +
                ", ownerBizId='" + ownerBizId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", source=" + source +
                ", acquireTimestamp=" + acquireTimestamp +
                ", yieldAllConflictPolicyRules=" + yieldAllConflictPolicyRules +
                ", yieldNoneConflictPolicyRules=" + yieldNoneConflictPolicyRules +
                ", remoteDeviceId='" + remoteDeviceId + '\'' +
                ", listener=" + listener +
                ", applyId='null'" +
                ", winnerBizId='" + winnerBizId + '\'' +
                ", code=" + code +
                ", subCode=" + subCode +
                ", msg='" + msg + '\'' +
                '}';
    }
}
