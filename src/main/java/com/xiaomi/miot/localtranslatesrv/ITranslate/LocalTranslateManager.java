/*
 * Dispatches each translation request to a backend that can convert between spec and profile form.
 * It first builds a lookup key from the property: a prefix plus "siid.piid" for spec input, or a
 * prefix plus the property name for profile input. The template engine is chosen when it has a
 * mapping for that key. Otherwise a per-model device from DevicesFactory is chosen, if the model
 * is in the factory's list after removing specialModels. If no backend matches, a bare result
 * comes back with status CLOUD_CODE for models in specialModels and NOTNEEDTRANS for all others;
 * if the lookup throws, the public methods return null.
 */
package com.xiaomi.miot.localtranslatesrv.ITranslate;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.DevicesFactory;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.ProfileProperty;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.valueadaptor.InputTranslateSource;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateprocessor.TranslateEngineDevice;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateprocessor.TranslateEngineHandler;

import java.util.ArrayList;
import java.util.List;

public class LocalTranslateManager implements TranslateProcessor {

    //模板引擎的转换处理对象
    private TranslateEngineDevice translateEngineDevice;

    //****************************************/
    //需要特殊处理（走云端）的型号列表
    private static ArrayList<String> specialModels = new ArrayList<>();
    static {
        //需要特别处理的型号
        specialModels.add("chuangmi.camera.ipc009");
        specialModels.add("mijia.camera.v1");
        specialModels.add("mijia.camera.v3");
        specialModels.add("lumi.airrtc.tcpecn01");
        // These two models also appear in TranslateService.modelMethods; being listed here removes
        // only the per-model device path for them, so only a template-engine mapping can still
        // translate them.
        specialModels.add("lumi.ctrl_ln2.aq1");
        specialModels.add("lumi.ctrl_ln2.v1");
        specialModels.add("lumi.ctrl_neutral2.v1");

        specialModels.add("miir.aircondition.ir01");
        specialModels.add("miir.aircondition.ir02");
        specialModels.add("miir.fan.ir01");
        specialModels.add("miir.stb.ir01");
        specialModels.add("miir.tv.ir01");
        specialModels.add("roborock.vacuum.m1s");

        // These vacuum models also have read methods in TranslateService.modelMethods; without a
        // template-engine mapping they get the cloud status, so that read method is never reached
        // for them.
        specialModels.add("rockrobo.vacuum.v1");
        specialModels.add("roborock.vacuum.s5");
        specialModels.add("roborock.sweeper.s5v2");
        specialModels.add("roborock.vacuum.c1");
        specialModels.add("roborock.vacuum.e2");

        specialModels.add("lumi.acpartner.v1");
        specialModels.add("lumi.acpartner.v2");
        specialModels.add("lumi.acpartner.v3");
        specialModels.add("isa.camera.df3");

        //相同处理的IPC
        specialModels.add("chuangmi.camera.ipc017");
        specialModels.add("chuangmi.camera.v3");
        specialModels.add("chuangmi.camera.v4");
        specialModels.add("chuangmi.camera.ipc010");
        specialModels.add("chuangmi.camera.ipc004b");
        specialModels.add("chuangmi.camera.ipc013");
        specialModels.add("chuangmi.camera.ipc016");
        specialModels.add("chuangmi.camera.ipc013d");
        specialModels.add("chuangmi.camera.ipc019");
        specialModels.add("chuangmi.camera.ipc021");
        specialModels.add("isa.camera.hlc6");
        specialModels.add("xiaovv.camera.xvd5");
        specialModels.add("lumi.camera.aq1");

    }

    //****************************************/
    //转换查找用的Key前缀
    private final String SpecPropPrefix     = "prop.";
    /**
     * "event." keys serve both event directions, while "action." keys are used only for ACTION
     * RPCs; property reads, writes and conversions all use "prop.".
     */
    private final String SpecEventPrefix    = "event.";
    private final String SpecActionPrefix   = "action.";


    /**
     * 获取转译代码支持的model列表（去掉特殊处理的型号）
     */
    private List<String> getTranslateCodeModelList() throws Exception {
        List<String> tranlateCodeModelList = DevicesFactory.get().getTranslateModels();
        // A null or empty list throws; translateProcessorSelecter lets this propagate, so every
        // public method returns null for models the engine cannot translate.
        if (tranlateCodeModelList == null || tranlateCodeModelList.size() ==0 )
            throw new Exception("get tranlateCodeModelList failed ! ");

        // Removing the special models means a per-model device is never chosen for them, which
        // leaves them to the template engine or to the cloud status.
        tranlateCodeModelList.removeAll(specialModels);
        return tranlateCodeModelList;
    }

    /**
     * 初始化
     */
    public LocalTranslateManager() {
        translateEngineDevice = new TranslateEngineDevice();
        this.init();
    }

    private void init() {
        try{
            // Any exception from factory init is discarded, so construction always succeeds; later
            // calls work with whatever state the factory was left in.
            DevicesFactory.get().init();
        } catch (Exception e){
        }

    }

    /**
     * 调用模板引擎转换代码转换函数，看数据是否可以转换
     * @param model
     * @param prop
     * @param direction "spec" 或 "profile"，表示源数据类型
     * @return
     * @throws Exception
     */
    private boolean testTanslateEngineTrans(String model, String prop, String direction) throws Exception{
        // The selector rewraps this as a generic exception, which the public methods turn into a
        // null result.
        if (model == null || prop == null)
            throw new Exception("model or key is null ! ");

        TranslateEngineHandler translateEngineHandler = translateEngineDevice.getTranslateEngineHandler();
        // A model with no spec type cannot go through the engine, so the check returns false
        // before building a source.
        String specType = translateEngineHandler.getSpecTypeByModel(model);
        if (specType == null || specType.length() <=0 )
            return false;

        InputTranslateSource inputTranslateSource = new InputTranslateSource();
        // For "spec", the spec type is the source id and the conversion runs from type 0 to 1. For
        // "profile", the model is the source id and the types are swapped. Any other direction
        // leaves the source unset.
        if (direction.equals("spec")) {
            inputTranslateSource.setSrcId(specType);
            inputTranslateSource.setSrcType(0);
            inputTranslateSource.setTargetType(1);
            inputTranslateSource.setSrcKey(prop);
        } else if (direction.equals("profile")){
            inputTranslateSource.setSrcKey(prop);
            inputTranslateSource.setSrcType(1);
            inputTranslateSource.setTargetType(0);
            inputTranslateSource.setSrcId(model);
        }

        // Any non-null mapping meta counts as translatable; the conversion itself is not tried
        // here.
        if (translateEngineHandler.getTranslateMappingTranslateMeta(inputTranslateSource) != null){
            return true;
        }

        return false;
    }

    //********转译代码和模板引擎并行存在，底层命令转化Processor存在两种可能 *************/
    /**
     * 根据Model选择Processor对象
     * @return 匹配的处理对象，没匹配到返回NULL
     */
    private TranslateProcessor translateProcessorSelecter(String model, String prop, String direction) throws Exception{
        boolean testTranslate = false;
        try{
            // Any failure here, including a null model or key, is rethrown as a generic exception
            // and the cause is dropped.
            testTranslate = testTanslateEngineTrans(model, prop, direction);
        }catch (Exception e){
            throw new Exception("testTranslate Failed ! ");
        }

        // The engine takes priority over per-model code, including for models in specialModels.
        if (testTranslate){
            // 模板引擎可以转换
            return translateEngineDevice;
        }else{
            // 搜索转译代码
            List<String> modelList = null;
            // May throw if the factory's model list is null or empty, and that exception reaches
            // the public methods.
            modelList = getTranslateCodeModelList();

            if (modelList.contains(model)){
                return DevicesFactory.get().getDevice(model);
            }else{
                // Null makes the calling method return a bare status result instead of a
                // translation.
                return null;
            }
        }
    }


    /**
     * 用于自动获取TranslateProcessorImpl
     * 传入 SpecProperty 时按spec查找，传入 ProfileProperty 时按profile查找
     * 返回匹配的处理对象，没匹配到返回NULL
     * @param srcEvent
     * @param direction Key前缀
     * @return
     * @throws Exception
     */
    private TranslateProcessor translateProcessorSwitcher(Object srcEvent, String direction) throws Exception{
        String model = null, key = null, sourceType = null;


        // A null input gives a null processor, not an exception.
        if (srcEvent == null)
            return null;

        if (srcEvent instanceof SpecProperty) { //获取服务和属性id
            SpecProperty specProperty = (SpecProperty) srcEvent;
            model = specProperty.getModel();
            // For example, prefix "prop." with siid 2 and piid 1 gives the key "prop.2.1".
            key = direction +  String.valueOf(specProperty.getSiid())
                    + "." + String.valueOf(specProperty.getPiid());
            sourceType = "spec";
        }else if (srcEvent instanceof  ProfileProperty){
            ProfileProperty profileProperty = (ProfileProperty) srcEvent;
            model = profileProperty.getModel();
            // Profile keys use the name instead, for example "event." plus the profile property
            // name.
            key = direction + profileProperty.getName();
            sourceType = "profile";
        }

        // A property with no model, or an input of any other type, gets no processor.
        if (model == null || key == null) {
            return null;
        }

        //用转译代码与引擎的Device做通道选择对比，选择真正匹配的对象
        TranslateProcessor translateProcessor = translateProcessorSelecter(model, key, sourceType);
        return translateProcessor;
    }

    /*********************************************************************************
     * 以下是接口方法的实现
     */
    @Override
    public ProfileProperty encodeGetProp(String transId, SpecProperty inProp) {
        // Reads are delegated to propSpecToProfile, so reads and SET requests share "prop." keys.
        return propSpecToProfile(transId, inProp);
    }

    @Override
    public ProfileProperty encodeRpcJson(String transId, SpecProperty inProp, TranslateProcessor.RPC_TYPE rpcType) {
        TranslateProcessor translateProcessor = null;
        try {
            // Any other rpcType, including null, leaves the processor null and falls through to
            // the status-only result.
            if (rpcType == RPC_TYPE.SET){
                translateProcessor = translateProcessorSwitcher(inProp, SpecPropPrefix);
            } else if (rpcType == RPC_TYPE.ACTION){
                translateProcessor = translateProcessorSwitcher(inProp, SpecActionPrefix);
            }
        } catch (Exception e){
            // A lookup exception gives null, which TranslateService treats like a cloud result and
            // answers with an empty object.
            return null;
        }

        if (translateProcessor == null){
            ProfileProperty profileProperty =  new ProfileProperty();

            // The bare result carries only a status; the caller decides by status whether to go to
            // the cloud or send the request unchanged.
            if (specialModels.contains(inProp.getModel())) {
                profileProperty.setStatus(TRANSLATE_RETURN_CLOUD_CODE);
            } else {
                profileProperty.setStatus(TRANSLATE_RETURN_NOTNEEDTRANS);
            }

            return profileProperty;
        }

        // The chosen backend (engine or per-model device) does the actual encoding with the same
        // arguments.
        return translateProcessor.encodeRpcJson(transId, inProp, rpcType);
    }

    @Override
    public SpecProperty eventProfileToSpec(String transId, ProfileProperty inProp) {
        TranslateProcessor translateProcessor = null;
        try {
            // Profile-side events are looked up as "event." plus the profile property name.
            translateProcessor = translateProcessorSwitcher(inProp, SpecEventPrefix);
        } catch (Exception e){
            return null;
        }

        // 没找到对应的处理类型，直接返回，提示服务器Model未找到转译处理对象
        if (translateProcessor == null){
            SpecProperty specProperty =  new SpecProperty();
            if (specialModels.contains(inProp.getModel())) {
                specProperty.setStatus(TRANSLATE_RETURN_CLOUD_CODE);
            } else {
                specProperty.setStatus(TRANSLATE_RETURN_NOTNEEDTRANS);
            }

            return specProperty;
        }

        // The chosen backend performs the profile-to-spec event conversion.
        return translateProcessor.eventProfileToSpec(transId, inProp);
    }

    @Override
    public ProfileProperty eventSpecToProfile(String transId, SpecProperty inProp) {
        TranslateProcessor translateProcessor = null;
        try {
            // Spec-side events are looked up as "event.siid.piid", the same spec key shape as
            // properties.
            translateProcessor = translateProcessorSwitcher(inProp, SpecEventPrefix);
        } catch (Exception e){
            return null;
        }

        // 没找到对应的处理类型，直接返回，提示服务器Model未找到转译处理对象
        if (translateProcessor == null){
            ProfileProperty profileProperty =  new ProfileProperty();

            if (specialModels.contains(inProp.getModel())) {
                profileProperty.setStatus(TRANSLATE_RETURN_CLOUD_CODE);
            } else {
                profileProperty.setStatus(TRANSLATE_RETURN_NOTNEEDTRANS);
            }

            return profileProperty;
        }

        return translateProcessor.eventSpecToProfile(transId, inProp);
    }

    @Override
    public SpecProperty propProfileToSpec(String transId, ProfileProperty inProp) {
        TranslateProcessor translateProcessor = null;
        try {
            // Profile-to-spec property conversion uses "prop." plus the name; TranslateService
            // calls this to turn a read value back into spec form.
            translateProcessor = translateProcessorSwitcher(inProp, SpecPropPrefix);
        } catch (Exception e){
            return null;
        }

        // 没找到对应的处理类型，直接返回，提示服务器Model未找到转译处理对象
        if (translateProcessor == null){
            SpecProperty specProperty =  new SpecProperty();

            if (specialModels.contains(inProp.getModel())) {
                specProperty.setStatus(TRANSLATE_RETURN_CLOUD_CODE);
            } else {
                specProperty.setStatus(TRANSLATE_RETURN_NOTNEEDTRANS);
            }
            return specProperty;
        }

        return translateProcessor.propProfileToSpec(transId, inProp);
    }

    @Override
    public ProfileProperty propSpecToProfile(String transId, SpecProperty inProp) {
        TranslateProcessor translateProcessor = null;
        try {
            // The key is "prop.siid.piid"; the engine is checked first, then the per-model device
            // list.
            translateProcessor = translateProcessorSwitcher(inProp, SpecPropPrefix);
        } catch (Exception e){
            return null;
        }

        // 没找到对应的处理类型，直接返回，提示服务器Model未找到转译处理对象
        if (translateProcessor == null){
            ProfileProperty profileProperty =  new ProfileProperty();

            if (specialModels.contains(inProp.getModel())) {
                profileProperty.setStatus(TRANSLATE_RETURN_CLOUD_CODE);
            } else {
                profileProperty.setStatus(TRANSLATE_RETURN_NOTNEEDTRANS);
            }
            return profileProperty;
        }

        return translateProcessor.propSpecToProfile(transId, inProp);
    }


}
