/*
 * Decides whether a calling app may use the connection service. It checks the app's signing
 * certificate, its client id's online status and the service types it may register or discover,
 * and it filters the requested service, discovery and communication types against block-list
 * rules. Each check passes straight away when this app itself is debuggable or when the caller
 * resolves to this app's own package. Lookups go through the IdmConfigCache2 held by the
 * IdmConfigCache singleton: an LRU cache first, then its DAO, and for some data a callable on
 * GfTableCipher's executor whose result the calling thread waits for. checkPkgSignature also
 * starts background cloud refreshes of package configs and the block list.
 */
package casting.permission;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.idm.compat.proto.IPCParam;
import com.xiaomi.miconnect.security.MiconnectSecurity;
import com.xiaomi.miconnect.security.db.entity.AppFindableService;
import com.xiaomi.miconnect.security.db.entity.AppRegisteredService;
import com.xiaomi.miconnect.security.db.entity.IDMBlockListConfig;
import com.xiaomi.miconnect.security.db.model.AppClientDesc;
import com.xiaomi.miconnect.security.db.model.OnlineStatus;
import com.xiaomi.miconnect.security.network.IDMCloudTransfer;
import com.xiaomi.miconnect.security.network.model.CheckPermByBlockLstParam;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

import app.ble3.GfTableCipher;
import app.ble3.Logger2;
import app.ble3.PackageUtil2;

public final class IdmSecurityManager {

    private static final String TAG = "IDMSecurityManager";
    public final Context context = MiconnectSecurity.getContext();
    /**
     * Every check reads the shared store through this holder, so all callers see the same caches.
     */
    public final IdmConfigCache configCache = IdmConfigCache.InstanceHolder.INSTANCE;

    /**
     * Class initialisation creates the instance on the first access to SingletonHolder.instance,
     * and the JVM runs that initialisation only once.
     */
    public static final class SingletonHolder {
        public static final IdmSecurityManager instance = new IdmSecurityManager();
    }

    /**
     * Returns the requested values unchanged when checks are skipped or no rule applies. Returns a
     * result built with the single true argument when all service types, all discovery types, both
     * transport sets or a required discovery type are filtered out. Otherwise it returns the
     * surviving service types and re-encoded masks with the flag false.
     */
    @NonNull
    public final CheckPermByBlockLstParam checkBlockList(String businessId, int commTypes, int discTypes, String clientId, List<String> serviceTypes, int pid, int uid, boolean needDiscType) {
        if (!isCheckPermNeeded()) {
            return new CheckPermByBlockLstParam(serviceTypes, commTypes, discTypes, false);
        } else if (isInnerCallingMethod(pid, uid, null)) {
            Logger2.warn(TAG, "isInBlockList InnerCalling no need check");
            return new CheckPermByBlockLstParam(serviceTypes, commTypes, discTypes, false);
        }

        IdmConfigCache2 cache = configCache.store;
        // Loads rules once per reload flag: first the DAO query by idmVersion and romVersion,
        // then, if the list is still empty, a BlockListCallable whose result this thread waits
        // for. The flag is cleared even when both sources give nothing, so later calls reuse the
        // empty list until the flag is set true again.
        if (cache.needReloadBlockList) {
            if (cache.daoProxy != null) {
                List<IDMBlockListConfig> storedConfigs = cache.daoProxy.queryBlockListConfigs(cache.idmVersion, cache.romVersion);
                // A null query result keeps the previous contents rather than clearing them.
                if (storedConfigs != null) {
                    cache.blockListConfigs.clear();
                    cache.blockListConfigs.addAll(storedConfigs);
                }
            }
            if (cache.blockListConfigs.isEmpty()) {
                // future.get blocks until the callable finishes; any exception, interruption
                // included, is logged and leaves the list as it was, and items that are not
                // IDMBlockListConfig are skipped.
                Future future = GfTableCipher.getInstance().submit(new BlockListCallable(cache));
                try {
                    Object result = future.get();
                    if (result != null) {
                        List loadedConfigs = (List) result;
                        cache.blockListConfigs.clear();
                        for (Object item : loadedConfigs) {
                            if (item instanceof IDMBlockListConfig) {
                                cache.blockListConfigs.add((IDMBlockListConfig) item);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger2.error("IDMConfigCache", "Database: queryBlockList error", e);
                }
            }
            cache.needReloadBlockList = false;
            Logger2.debug("IDMConfigCache", "mNeedReloadBlockListConfigs = false");
        } else {
            Logger2.debug("IDMConfigCache", "cache hit block list size = " + cache.blockListConfigs.size());
        }

        List idmBlockListConfigs = cache.blockListConfigs;
        if (idmBlockListConfigs.isEmpty()) {
            Logger2.debug("SecurityUtils", "idmBlockListConfigs is empty");
            return new CheckPermByBlockLstParam(serviceTypes, commTypes, discTypes, false);
        }

        // A rule applies when its client id is empty, meaning it covers every client, or equals
        // the caller's; with rules for "" and "c1", both apply to caller "c1" and neither is
        // dropped, while a rule for "c2" is.
        ArrayList tmp = new ArrayList();
        for (Object item : idmBlockListConfigs) {
            IDMBlockListConfig idmBlockListConfig = (IDMBlockListConfig) item;
            String cfgClientId = idmBlockListConfig.getClientId();
            if (TextUtils.isEmpty(cfgClientId) || cfgClientId.equals(clientId)) {
                tmp.add(idmBlockListConfig);
            }
        }
        idmBlockListConfigs = tmp;

        Set<String> validServiceTypes;
        // serviceTypes must be non-null; an empty list gives an empty set, which falls through to
        // the blocked result below.
        if (serviceTypes.isEmpty()) {
            validServiceTypes = new HashSet<>();
        } else {
            validServiceTypes = new HashSet<>(serviceTypes);
        }

        if (!validServiceTypes.isEmpty()) {
            serviceTypeLoop:
            for (String serviceType : new HashSet<>(validServiceTypes)) {
                for (Object item : idmBlockListConfigs) {
                    IDMBlockListConfig config = (IDMBlockListConfig) item;
                    String blockInterfaces = config.getBlockInterfaces();
                    if (TextUtils.isEmpty(blockInterfaces)) {
                        Logger2.warn("SecurityUtils", "blockInterfaces is null");
                        continue;
                    }
                    String blockedServiceType = config.getServiceType();
                    if (blockedServiceType == null) {
                        Logger2.warn("SecurityUtils", "blockedServiceType is null");
                        continue;
                    }
                    // A substring test on the rule's interface string; rules with no interfaces or
                    // a null service type were skipped above.
                    if (blockInterfaces.contains(businessId)) {
                        // An empty service type in a matching rule blocks every requested type at
                        // once and leaves both loops; otherwise only the type equal to it,
                        // ignoring case, is removed.
                        if (blockedServiceType.isEmpty()) {
                            Logger2.warn("SecurityUtils", "[filterServiceTypeByInterface matched] serviceType = " + blockedServiceType + " interface = " + businessId);
                            validServiceTypes.clear();
                            break serviceTypeLoop;
                        }
                        if (blockedServiceType.equalsIgnoreCase(serviceType)) {
                            Logger2.warn("SecurityUtils", "[filterServiceTypeByInterface matched] serviceType = " + blockedServiceType + " interface = " + businessId);
                            validServiceTypes.remove(serviceType);
                        }
                    }
                }
            }
        }

        if (validServiceTypes.isEmpty()) {
            Logger2.warn("SecurityUtils", "validServiceTypes is empty");
            return new CheckPermByBlockLstParam(true);
        }

        // Turns the discovery bit mask into permission names. Bits 1, 2, 4, 16, 32, 64, 128 and
        // 256 are known, and any other bit is dropped; for example 65 (1|64) gives {BT, BLE}.
        Set<String> discTypeSet = new HashSet<>();
        if ((discTypes & 1) != 0) {
            discTypeSet.add("Idm_Permission_BT");
        }

        if ((discTypes & 2) != 0) {
            discTypeSet.add("Idm_Permission_Bonjour");
        }

        if ((discTypes & 4) != 0) {
            discTypeSet.add("Idm_Permission_NFC");
        }

        if ((discTypes & 16) != 0) {
            discTypeSet.add("Idm_Permission_P2P");
        }

        if ((discTypes & 32) != 0) {
            discTypeSet.add("Idm_Permission_SoftAp");
        }

        if ((discTypes & 64) != 0) {
            discTypeSet.add("Idm_Permission_BLE");
        }

        if ((discTypes & 128) != 0) {
            discTypeSet.add("Idm_Permission_BTClassic");
        }

        if ((discTypes & 256) != 0) {
            discTypeSet.add("Idm_Permission_UWB");
        }

        if (!discTypeSet.isEmpty()) {
            Logger2.debug("SecurityUtils", "checking discTypes");
            SecurityUtils.filterInvalidTypes(idmBlockListConfigs, validServiceTypes, discTypeSet);
            // The set can only be emptied by filterInvalidTypes, so its removals decide whether
            // discovery alone blocks the request.
            if (discTypeSet.isEmpty()) {
                Logger2.warn("SecurityUtils", "discTypes is empty");
                return new CheckPermByBlockLstParam(true);
            }
        }

        // The communication table differs from the discovery one: bit 2 means STA here rather than
        // Bonjour, bits 4 and 8 mean P2P and SoftAp, and only 1, 2, 4, 8, 64 and 128 are kept.
        Set<String> commTypeSet = new HashSet<>();
        if ((commTypes & 1) != 0) {
            commTypeSet.add("Idm_Permission_BT");
        }

        if ((commTypes & 2) != 0) {
            commTypeSet.add("Idm_Permission_STA");
        }

        if ((commTypes & 4) != 0) {
            commTypeSet.add("Idm_Permission_P2P");
        }

        if ((commTypes & 8) != 0) {
            commTypeSet.add("Idm_Permission_SoftAp");
        }

        if ((commTypes & 128) != 0) {
            commTypeSet.add("Idm_Permission_BTClassic");
        }

        if ((commTypes & 64) != 0) {
            commTypeSet.add("Idm_Permission_BLE");
        }

        if (!commTypeSet.isEmpty()) {
            Logger2.debug("SecurityUtils", "checking commTypes");
            // Unlike the discovery set, an emptied communication set does not block on its own; it
            // blocks only together with an empty discovery set below.
            SecurityUtils.filterInvalidTypes(idmBlockListConfigs, validServiceTypes, commTypeSet);
        }

        // A request that names no known discovery bits starts with an empty discovery set, so it
        // passes here only if some communication type survives.
        if (commTypeSet.isEmpty() && discTypeSet.isEmpty()) {
            Logger2.warn("SecurityUtils", "commTypes and discTypes are empty");
            return new CheckPermByBlockLstParam(true);
        }

        // Applied after the combined test, so a caller that requires discovery is blocked even
        // when communication types remain.
        if (needDiscType && discTypeSet.isEmpty()) {
            Logger2.warn("SecurityUtils", "required discType is empty");
            return new CheckPermByBlockLstParam(true);
        }

        // Re-encodes only names that survived, so unknown input bits never come back; for example
        // discTypes 9 (1|8) with BT kept returns 1.
        int newDiscTypes = 0;
        if (discTypeSet.contains("Idm_Permission_BT")) {
            newDiscTypes |= 1;
        }

        if (discTypeSet.contains("Idm_Permission_Bonjour")) {
            newDiscTypes |= 2;
        }

        if (discTypeSet.contains("Idm_Permission_NFC")) {
            newDiscTypes |= 4;
        }

        if (discTypeSet.contains("Idm_Permission_P2P")) {
            newDiscTypes |= 16;
        }

        if (discTypeSet.contains("Idm_Permission_SoftAp")) {
            newDiscTypes |= 32;
        }

        if (discTypeSet.contains("Idm_Permission_BLE")) {
            newDiscTypes |= 64;
        }

        if (discTypeSet.contains("Idm_Permission_BTClassic")) {
            newDiscTypes |= 128;
        }

        if (discTypeSet.contains("Idm_Permission_UWB")) {
            newDiscTypes |= 256;
        }

        int newCommTypes = 0;
        if (commTypeSet.contains("Idm_Permission_BT")) {
            newCommTypes |= 1;
        }

        if (commTypeSet.contains("Idm_Permission_STA")) {
            newCommTypes |= 2;
        }

        if (commTypeSet.contains("Idm_Permission_P2P")) {
            newCommTypes |= 4;
        }

        if (commTypeSet.contains("Idm_Permission_SoftAp")) {
            newCommTypes |= 8;
        }

        if (commTypeSet.contains("Idm_Permission_BTClassic")) {
            newCommTypes |= 128;
        }

        if (commTypeSet.contains("Idm_Permission_BLE")) {
            newCommTypes |= 64;
        }

        // Built from a HashSet, so the returned order need not match the caller's list.
        ArrayList newServiceTypes = new ArrayList(validServiceTypes);
        CheckPermByBlockLstParam ret = new CheckPermByBlockLstParam(newServiceTypes, newCommTypes, newDiscTypes, false);
        return ret;
    }

    /**
     * Passes without lookup for a debuggable build, for uids from 0 to 9999 (the range below
     * Android's first application uid) and for this app's own package. Otherwise it gathers the
     * accepted SHA-1s for the caller's package from the signature cache, then the DAO, then a
     * blocking SignatureCallable. It returns true when the package's own SHA-1 equals any of them,
     * ignoring case.
     */
    public final boolean checkPkgSignature(int pid, int uid) {
        if (!isCheckPermNeeded()) {
            return true;
        } else if (uid >= 0 && uid < 10000) {
            return true;
        }
        String pkg = PackageUtil2.getPackageNameForUid(context, uid, pid);
        if (isInnerCallingMethod(pid, uid, pkg)) {
            Logger2.debug(TAG, "checkPkgSignature: InnerCalling no need to check signature.");
            return true;
        }

        IdmConfigCache2 cache = configCache.store;
        Logger2.debug("IDMConfigCache", "getSignatureByPkg: pkg = " + pkg);
        Set<String> cachedSignatures = cache.signatureCache.get(pkg);
        List<String> allSignatures;
        if (cachedSignatures != null) {
            // Copies the cached set so the cache entry itself is never touched by later code.
            allSignatures = new ArrayList<>(cachedSignatures);
        } else {
            allSignatures = null;
        }
        if (allSignatures != null && !allSignatures.isEmpty()) {
            Logger2.debug("IDMConfigCache", "cache hit");
        } else {
            if (cache.daoProxy != null) {
                allSignatures = cache.daoProxy.getSignatureByPkg(pkg);
            }
            if (allSignatures != null && !allSignatures.isEmpty()) {
                // Only non-empty DAO results are cached, so a package with no stored signatures
                // hits the DAO again on every call.
                cache.signatureCache.put(pkg, new HashSet<>(allSignatures));
            }
        }

        if (cache.cloudTransfer == null) {
            Logger2.warn("IDMConfigCache", "idm config transfer == null");
        } else {
            List<Long> pkgChangeTime;
            long changeTime;
            // Uses the first stored change time for the package, or 0 when there is no DAO or no
            // record, as the reference point for the cloud request.
            if (cache.daoProxy != null && (pkgChangeTime = cache.daoProxy.getPkgChangeTime(pkg)) != null && !pkgChangeTime.isEmpty()) {
                changeTime = pkgChangeTime.get(0).longValue();
            } else {
                changeTime = 0L;
            }
            // Runs in the background and this call does not wait for it, so the current check uses
            // only what is already stored.
            cache.cloudTransfer.getConfigsByPkgAsync(pkg, changeTime, cache.deviceType, new PackageConfigsCallback(cache, pkg));
        }

        if (allSignatures == null || allSignatures.isEmpty()) {
            // Reached only when neither cache nor DAO gave a signature; the calling thread waits
            // for the callable, keeps only String items, and does not add the result to
            // signatureCache.
            Future future = GfTableCipher.getInstance().submit(new SignatureCallable(cache, pkg));
            List<String> loadedSignatures = null;
            try {
                Object result = future.get();
                if (result != null) {
                    List items = (List) result;
                    loadedSignatures = new ArrayList<>();
                    for (Object item : items) {
                        if (item instanceof String) {
                            loadedSignatures.add((String) item);
                        }
                    }
                    allSignatures = loadedSignatures;
                }
            } catch (Exception e) {
                if (loadedSignatures != null) {
                    allSignatures = loadedSignatures;
                }
                Logger2.error("IDMConfigCache", "Database: getSignatureByPkg error", e);
            }
        }

        IdmConfigCache2 blockListCache = configCache.store;
        IDMCloudTransfer transfer = blockListCache.cloudTransfer;
        if (transfer == null) {
            Logger2.warn("IDMConfigCache", "idm config transfer == null");
        } else {
            // Requested on every signature check that gets past the early passes, whatever the
            // check's result.
            transfer.getBlocklistAsync(blockListCache.deviceType, new BlockListCallback(blockListCache));
        }

        if (allSignatures != null && !allSignatures.isEmpty()) {
            String packageSha1 = PackageUtil2.getSignatureSha1(context, pkg);
            for (String signature : allSignatures) {
                // The first match wins; a stored "AB:CD" accepts a package whose SHA-1 is "ab:cd".
                if (packageSha1.equalsIgnoreCase(signature)) {
                    return true;
                }
            }

            Logger2.warn(TAG, "Invalid signature = " + packageSha1);
            return false;
        }
        // No signature came from any source, so the package is treated as unregistered and
        // rejected.
        Logger2.warn(TAG, "Unregistered package. Can not find its config.");
        return false;
    }

    /**
     * 服务注册校验方法
     *
     * @param clientId clientId
     * @param request  registerServiceRequest
     * @param pid      pid
     * @param uid      uid
     * @return check result
     */
    public final boolean checkServiceRegistrable(String clientId, IPCParam.RegisterService request, int pid, int uid) {
        if (!isCheckPermNeeded()) {
            return true;
        } else if (isInnerCallingMethod(pid, uid, null)) {
            Logger2.warn(TAG, "checkServiceRegistrable InnerCalling no need check");
            return true;
        } else {
            // No config for the client rejects the registration outright.
            List registrableConfig = configCache.getRegisteredServices(clientId);
            String reqServiceType = request.getServiceProto().getType();
            boolean ret = false;
            if (registrableConfig != null && registrableConfig.size() != 0) {
                // An empty requested type never matches, and the comparison with each configured
                // type is exact and case-sensitive.
                if (!TextUtils.isEmpty(reqServiceType)) {
                    Iterator iterator = registrableConfig.iterator();

                    while (iterator.hasNext()) {
                        AppRegisteredService registerService = (AppRegisteredService) iterator.next();
                        String serviceType = registerService.getServiceType();
                        if (reqServiceType.equals(serviceType)) {
                            ret = true;
                            break;
                        }
                    }
                }

                if (!ret) {
                    Logger2.warn(TAG, "checkServiceRegistrable failed serviceType = " + reqServiceType);
                }

                return ret;
            } else {
                Logger2.warn(TAG, "checkServiceRegistrable registrableConfig size = 0");
                return false;
            }
        }
    }

    /**
     * 服务发现校验方法
     *
     * @param clientId  clientId
     * @param request   startDiscoveryRequest
     * @param pid       pid
     * @param uid       uid
     * @return check result
     */
    public final boolean checkServiceFindable(String clientId, IPCParam.StartDiscovery request, int pid, int uid) {
        if (!isCheckPermNeeded()) {
            return true;
        } else if (isInnerCallingMethod(pid, uid, null)) {
            Logger2.warn(TAG, "checkServiceFindable InnerCalling no need check");
            return true;
        } else {
            IdmConfigCache2 cache = configCache.store;
            // Checks the cache, then the DAO; any non-null DAO result is cached, an empty list
            // included, so a client later given findable services keeps failing until its entry is
            // evicted or cleared.
            List<AppFindableService> findableCfg = cache.findableServicesCache.get(clientId);
            if (findableCfg == null) {
                if (cache.daoProxy != null) {
                    findableCfg = cache.daoProxy.queryFindableServices(clientId);
                }
                if (findableCfg != null) {
                    cache.findableServicesCache.put(clientId, findableCfg);
                }
            }
            List<AppRegisteredService> registrableConfig = configCache.getRegisteredServices(clientId);
            // At least one findable entry is required; registered types then widen the allowed set
            // but cannot make the check pass on their own.
            if (findableCfg != null && findableCfg.size() != 0) {
                List<String> serviceTypesCfg = new ArrayList<>();

                for (AppFindableService findableService : findableCfg) {
                    serviceTypesCfg.add(findableService.getServiceType());
                }

                if (registrableConfig != null && registrableConfig.size() > 0) {
                    for (AppRegisteredService registeredService : registrableConfig) {
                        serviceTypesCfg.add(registeredService.getServiceType());
                    }
                }

                List<String> serviceTypes = request.getServiceTypesList();
                // Every requested type must be allowed; with allowed {A, B}, a request for [A, C]
                // fails on C, and an empty request fails below.
                if (serviceTypes.size() > 0) {
                    for (String serviceType : serviceTypes) {
                        if (!serviceTypesCfg.contains(serviceType)) {
                            Logger2.warn("IDMSecurityManager", "can not find serviceType:" + serviceType);
                            return false;
                        }
                    }
                    return true;
                }

                Logger2.warn(TAG, "param no serviceTypes");
                return false;
            } else {
                Logger2.warn(TAG, "checkServiceFindable findableConfig size = 0");
                return false;
            }
        }
    }

    /**
     * mi connect online条件校验
     *
     * @param clientId  clientId
     * @param pid       pid
     * @param uid       uid
     * @return check result
     */
    public final boolean checkRegisterClientId(int pid, int uid, String clientId) {
        if (!isCheckPermNeeded()) {
            return true;
        } else {
            // An unresolved caller fails here, before the own-package test that other checks apply
            // first.
            String pkg = PackageUtil2.getPackageNameForUid(context, uid, pid);
            if (TextUtils.isEmpty(pkg)) {
                Logger2.warn(TAG, "checkRegisterClientId error pkg == null");
                return false;
            } else if (isInnerCallingMethod(pid, uid, pkg)) {
                Logger2.warn(TAG, "checkRegisterClientId InnerCalling no need check clientId");
                return true;
            } else {
                String packageSha1 = PackageUtil2.getSignatureSha1(context, pkg);
                // The caller's SHA-1 is only required to be present; it is not compared against
                // anything in this method.
                if (TextUtils.isEmpty(packageSha1)) {
                    Logger2.warn(TAG, "checkRegisterClientId error packageSha1 == null");
                    return false;
                } else {
                    IdmConfigCache2 cache = configCache.store;
                    Logger2.debug("IDMConfigCache", "getAppClientDesc");
                    // Checks the cache, then the DAO, then a ClientDescCallable this thread waits
                    // for; a description from either source is cached by client id.
                    AppClientDesc appClientDesc = cache.clientDescCache.get(clientId);
                    if (appClientDesc == null) {
                        if (cache.daoProxy != null) {
                            appClientDesc = cache.daoProxy.queryClientDesc(clientId);
                        }
                        if (appClientDesc != null) {
                            cache.clientDescCache.put(clientId, appClientDesc);
                        }
                    }
                    if (appClientDesc == null) {
                        Future future = GfTableCipher.getInstance().submit(new ClientDescCallable(cache, clientId));
                        try {
                            Object result = future.get();
                            if (result != null) {
                                appClientDesc = (AppClientDesc) result;
                                cache.clientDescCache.put(clientId, appClientDesc);
                            }
                        } catch (Exception e) {
                            Logger2.error("IDMConfigCache", "getAppClientDesc error", e);
                        }
                    }

                    if (appClientDesc == null) {
                        Log.e(TAG, "can not find security cache in mi connect clientId = " + clientId);
                        return false;
                    } else {
                        Logger2.debug(TAG, "appClientDesc = " + appClientDesc);
                        // Only the ONLINE code passes, so any other status rejects the client even
                        // though its description was found.
                        OnlineStatus status = OnlineStatus.fromCode(appClientDesc.getOnline());
                        if (status != OnlineStatus.ONLINE) {
                            Log.e(TAG, "online status = " + status.name());
                            return false;
                        } else {
                            return true;
                        }
                    }
                }
            }
        }
    }

    public final boolean isCheckPermNeeded() {
        // Bit 2 of ApplicationInfo.flags is FLAG_DEBUGGABLE; it is read from this app's own info,
        // not the caller's, so a debuggable build skips every check.
        boolean ret = (context.getApplicationInfo().flags & 2) == 0;
        if (!ret) {
            Logger2.debug(TAG, "isCheckPermNeeded: debug version no need to check");
        }
        return ret;
    }

    public final boolean isInnerCallingMethod(int pid, int uid, @Nullable String pkgName) {
        boolean ret;
        // Resolves the package from uid and pid only when the caller gave none, so methods that
        // already looked it up avoid a second lookup.
        pkgName = pkgName != null ? pkgName : PackageUtil2.getPackageNameForUid(context, uid, pid);
        if (TextUtils.isEmpty(pkgName)) {
            Logger2.warn(TAG, "isInnerCallingMethod error pkg == null");
            ret = false;
        } else {
            // True only when the caller's package equals this app's own package name.
            ret = pkgName.equals(context.getPackageName());
        }
        return ret;
    }
}
