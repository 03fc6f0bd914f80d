/*
 * Keeps a process-wide registry of ResSupplier objects keyed by a string tag. Each apply,
 * asyncApply, release and releaseAll call goes to the supplier registered under the biz string.
 * The single instance is created eagerly and handed out by getInstance. Lookups and insertions
 * lock the map, but the supplier call itself runs outside that lock.
 */
package com.xiaomi.continuity.resmanage.imp;

import android.text.TextUtils;

import com.xiaomi.continuity.resmanage.ResListener;
import com.xiaomi.continuity.resmanage.ResManager;
import com.xiaomi.continuity.resmanage.ResOwner;
import com.xiaomi.continuity.resmanage.ResSupplier;

import java.util.HashMap;
import java.util.Map;

public class ResManagerImp extends ResManager {
    private static ResManagerImp sInst=new ResManagerImp();
    private final HashMap<String,ResSupplier> mPlugins=new HashMap<>();

    /**
     * First registration wins: a second supplier under an existing tag is rejected with false, and
     * the earlier one stays.
     */
    private boolean addPlugin(String tag,ResSupplier supplier) {
        synchronized (mPlugins) {
            if (!mPlugins.containsKey(tag)) {
                mPlugins.put(tag,supplier);
                return true;
            }
        }
        return false;
    }

    public static ResManager getInstance() {
        return sInst;
    }

    @Override
    public boolean addResSupplier(String tag,ResSupplier supplier) {
        // Empty or null tags and null suppliers are refused before the map is touched.
        if ((TextUtils.isEmpty(tag)) || supplier == null) {
            return false;
        }
        return addPlugin(tag,supplier);
    }

    @Override
    public int apply(String biz, ResOwner biz_info, Map<String, Object> param, ResSupplier.ConflictList conflictList, ResListener listener){
        // With no supplier registered for biz this call returns 1; releaseAll below returns 0
        // instead in the same case.
        ResSupplier plugin = getResSupplier(biz);
        if(plugin!=null)
            return plugin.apply(biz,biz_info,param,conflictList,listener);
        else return 1;
    }

    @Override
    public int asyncApply(String biz, ResOwner biz_info, Map<String, Object> param, long timeoutMs,ResListener listener) {
        ResSupplier plugin = getResSupplier(biz);
        if(plugin!=null)
            return plugin.asyncApply(biz,biz_info,param,timeoutMs,listener);
        else return 1;
    }

    @Override
    public ResSupplier getResSupplier(String tag) {
        synchronized (mPlugins){
            return mPlugins.get(tag);
        }
    }

    @Override
    public int release(String biz,ResOwner biz_info,Map<String,Object> param){
        ResSupplier plugin = getResSupplier(biz);
        if(plugin!=null)
            return plugin.release(biz,biz_info,param);
        else return 1;
    }

    @Override
    public int releaseAll(String biz, ResOwner biz_info, Map<String, Object> param) {
        ResSupplier plugin = getResSupplier(biz);
        if(plugin!=null)
            return plugin.releaseAll(biz,biz_info,param);
        else return 0;
    }
}
