/*
 * Keeps an in-memory picture of an account's devices, homes and scenes. It pulls JSON lists over
 * HTTP with OkHttp and parses them with org.json. One instance, reached through getInstance,
 * starts a background thread that waits on refreshSignal and runs refresh once per permit. refresh
 * fetches devices, merges them into mDevices and attaches per-device tokens, then fetches homes,
 * then scene info and scenes, storing each raw response in a cache field. Each fetch turns
 * failures into a JSON error object and, when a cache exists, returns the cached response instead,
 * so a failed call does not overwrite earlier data. Changes in the device list are reported to
 * LocalManager.
 */
package app.device;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.miot.local.sdk.device.Home;
import com.xiaomi.miot.local.sdk.device.HttpDevice;
import com.xiaomi.miot.local.sdk.device.ManualScene;
import com.xiaomi.miot.local.sdk.device.Room;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are public and refresh changes them in place, so callers holding a reference
 * see updates as they are made rather than a finished copy.
 */
public final class DeviceManager {
    private static final String TAG = "DeviceManager";
    /**
     * Processor count reported by the runtime, taken once when the class loads and used as both
     * the core and the maximum size of the pool built in the constructor.
     */
    public static final int CORE_COUNT = Runtime.getRuntime().availableProcessors();
    public static DeviceManager instance;
    public final ArrayList<Home> homes = new ArrayList<>();
    /**
     * Copy-on-write, so a thread iterating the list sees a fixed snapshot while refresh adds and
     * removes devices; every add or remove copies the backing array.
     */
    public final CopyOnWriteArrayList<HttpDevice> mDevices;
    /**
     * Raw map from a scene's usId to its ManualScene; fetchSceneInfo puts into it, so a repeated
     * usId replaces the earlier scene.
     */
    public final HashMap mScenes = new HashMap<>();
    /**
     * Last scene-info string returned by fetchSceneInfo; on an error response that method returns
     * this value instead, so once a good body has arrived it survives later failures.
     */
    public String mSceneInfoCache;
    /**
     * Last home response; refresh reuses it when the homes call fails and compares against it to
     * skip parsing an unchanged body.
     */
    public String mHomeCache;
    /**
     * Last device response; besides the fallback and the unchanged check, refresh compares against
     * it to decide whether LocalManager gets init or sendDiscovery.
     */
    public String mDeviceCache;
    /**
     * Last token response, stored even when it is an error object, so the next unchanged check
     * compares against whatever came back last.
     */
    public String mTokenCache;
    /**
     * Last scenes string, used by fetchScenes for the same fallback and unchanged check.
     */
    public String mSceneCache;
    /**
     * Starts with zero permits, so the refresh thread blocks until a permit is released; each
     * permit gives one refresh, and permits released while a refresh runs are counted and consumed
     * by later runs.
     */
    public final Semaphore refreshSignal;


    /**
     * Starts the refresh thread at once, so each construction adds one more thread running an
     * endless loop; getInstance keeps this to one per process.
     */
    public DeviceManager() {
        this.mDevices = new CopyOnWriteArrayList<>();
        new ThreadPoolExecutor(CORE_COUNT, CORE_COUNT, 3, TimeUnit.MINUTES, new LinkedBlockingQueue<>());
        refreshSignal = new Semaphore(0);

        // 启动刷新线程
        new Thread(() -> {
            // The loop has no exit: an interrupt while waiting is logged, followed by a one-second
            // pause, and the thread goes back to waiting.
            while (true) {
                try {
                    refreshSignal.acquire();  // 等待执行信号
                    refresh(); // 执行刷新任务
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    try {
                        Thread.sleep(1000);  // 等待一段时间后再继续
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * Lazy singleton; synchronized so two first callers cannot each build an instance and so start
     * two refresh threads.
     */
    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }


    /**
     * Makes blocking network calls, so it has to run off the Android main thread, which is why the
     * constructor's worker thread calls it. The stages run in order because the token stage reads
     * the merged mDevices and the LocalManager decision compares the new device string with the
     * previous cache before that cache is replaced.
     */
    public void refresh() {
        String devices;
        Log.d(TAG, "trigger to get devices and homes periodically,internet connected " +
                true);
        // When the credential check fails the device string is empty; the parse block below then
        // does nothing and mDevices stays as it was.
        if (TextUtils.isEmpty(null) || TextUtils.isEmpty(null)) {
            devices = "";
        } else {
            DeviceControlApi.getInstance();
            String token = null;
            String appId = null;
            // Error codes used throughout: -1 for missing credentials or parameters, -3 for a
            // non-200 HTTP status, -10 for I/O or JSON failures, and otherwise the server's own
            // status.
            if (token == null || token.isEmpty() || appId == null || appId.isEmpty()) {
                devices = "{\"result\":\"error\",\"code\":-1,\"description\":\"invalid parameter\"}";
            } else {
                OkHttpClient client = new OkHttpClient();
                Request req = new Request.Builder()
                        .url("https://api.home.mi.com/api/v1/devices")
                        .addHeader("App-Id", appId)
                        .addHeader("access-token", token)
                        .addHeader("spec-ns", "miot-spec-v2")
                        .build();

                // try-with-resources closes the response and its body even when parsing below
                // throws.
                try (Response rsp = client.newCall(req).execute()) {
                    if (rsp.code() == 200) {
                        devices = rsp.body().string();
                        // A 200 body carrying a message key is rewritten as an error; for example
                        // {"status":401,"message":"denied"} becomes
                        // {"result":"error","code":401,"description":"denied"}.
                        if (!TextUtils.isEmpty(devices) && new JSONObject(devices).has("message")) {
                            devices = new JSONObject().put("result", "error").put("code", new JSONObject(devices).getInt("status")).put("description", new JSONObject(devices).getString("message")).toString();
                        }
                    } else {
                        // The code and reason are joined with no space; a 500 with reason
                        // "Internal Server Error" gives the description "http error 500Internal
                        // Server Error".
                        devices = new JSONObject().put("result", "error").put("code", -3).put("description", "http error " + rsp.code() + rsp.message()).toString();
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    devices = "{\"result\":\"error\",\"code\":-10,\"description\":\"unexpected error\"}";
                }
            }
        }


        try {
            if (!TextUtils.isEmpty(devices)) {
                long startTime = System.currentTimeMillis();
                JSONObject json = new JSONObject(devices);
                // On an error the string is swapped for the cached one, so the assignment to
                // mDeviceCache after the token stage keeps the last good list instead of the
                // error.
                if (json.has("result") && json.getString("result").equals("error")) {
                    Log.d(TAG, "getAllHttpDevice response: " + devices);
                    if (mDeviceCache != null) {
                        devices = mDeviceCache;
                    }
                } else {
                    // A body identical to the cache skips the merge, since mDevices already
                    // reflects it.
                    if (devices.equals(mDeviceCache)) {
                        Log.d(TAG, "device data is not changed, do not need parse.");
                    } else {
                        // A missing devices key, or any required device key below, throws and
                        // jumps to the catch, so the removal pass does not run in that refresh.
                        JSONArray deviceArray = json.getJSONArray("devices");

                        // 先标记所有设备为“未更新”
                        for (HttpDevice existingDevice : mDevices) {
                            existingDevice.updated = false;
                        }

                        // 遍历新设备，更新或添加
                        for (int i = 0; i < deviceArray.length(); i++) {
                            JSONObject deviceJson = deviceArray.getJSONObject(i);
                            // A fresh object is built for every entry, but it is only added when
                            // no existing device has the same did; otherwise it just carries
                            // values across.
                            HttpDevice device = new HttpDevice();
                            device.did = deviceJson.getString("did");
                            device.type = deviceJson.getString("type");
                            device.name = deviceJson.getString("name");
                            device.isShared = deviceJson.getBoolean("is_shared");
                            device.category = deviceJson.getString("category");
                            device.cloudId = deviceJson.getInt("cloud_id");
                            device.lastUpdateTimestamp = deviceJson.getLong("last_update_timestamp");
                            device.rid = deviceJson.getString("rid");
                            device.hid = deviceJson.getString("hid");
                            device.commonMark = deviceJson.getBoolean("common_mark");
                            device.realDid = deviceJson.getString("real_did");
                            device.online = deviceJson.getBoolean("online");
                            device.model = deviceJson.getString("model");
                            device.updated = true;
                            // Optional keys; when absent the new device keeps its default value
                            // for these fields.
                            if (deviceJson.has("switch_members")) {
                                device.switchMembers = deviceJson.getString("switch_members");
                            }
                            if (deviceJson.has("alias_name")) {
                                device.aliasName = deviceJson.getString("alias_name");
                            }
                            boolean found = false;
                            // 查找设备是否已存在
                            for (HttpDevice existingDevice : mDevices) {
                                // Devices are matched on did, as the token step below does: that
                                // step may replace realDid with digital_did.
                                if (existingDevice.did.equals(device.did)) {
                                    found = true;
                                    // 更新现有设备数据
                                    existingDevice.name = device.name;
                                    existingDevice.isShared = device.isShared;
                                    existingDevice.cloudId = device.cloudId;
                                    existingDevice.lastUpdateTimestamp = device.lastUpdateTimestamp;
                                    existingDevice.hid = device.hid;
                                    existingDevice.rid = device.rid;
                                    existingDevice.commonMark = device.commonMark;
                                    existingDevice.online = device.online;
                                    existingDevice.aliasName = device.aliasName;
                                    existingDevice.updated = true;
                                    break;
                                }
                            }
                            // New devices are appended, so they follow existing ones in the order
                            // the response listed them.
                            if (!found) {
                                // 如果设备不存在，添加新设备
                                mDevices.add(device);
                            }
                        }

                        Log.d(TAG, "Device parse completed " + (System.currentTimeMillis() - startTime) + " ms.");

                        // 移除本次未更新的设备
                        for (HttpDevice existingDevice : mDevices) {
                            if (!existingDevice.updated) {
                                mDevices.remove(existingDevice);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Token stage: asks for tokens of every current device and applies them by did.
        String token = null;
        try {
            JSONArray dids = new JSONArray();
            for (HttpDevice si: mDevices) {
                // dids follow list order; realDid may already hold a digital_did set by this stage
                // on an earlier refresh.
                dids.put(si.realDid);
            }
            JSONObject param = new JSONObject();
            // No devices means no request; the stage records an invalid-parameter error as the
            // token result.
            if (dids.length() <= 0) {
                token = "{\"result\":\"error\",\"code\":-1,\"description\":\"invalid parameter\"}";
            } else {
                param.put("real_dids", dids);
                token = DeviceControlApi.getInstance().getAllDeviceToken(param.toString());
                if (!TextUtils.isEmpty(token)) {
                    JSONObject json = new JSONObject(token);
                    // A response counts as success when it has no result key or its result is
                    // anything but "error".
                    if (!json.has("result") || !json.getString("result").equals("error")) {
                        if (token.equals(mTokenCache)) {
                            Log.d(TAG, "token data is not changed, do not need parse.");
                        } else {
                            // parentDid is cleared on every device first, so a device missing from
                            // the response or lacking one of the four keys ends with an empty
                            // parentDid.
                            for (HttpDevice si: mDevices) {
                                si.parentDid = "";
                            }
                            JSONArray deviceList = json.getJSONArray("devices");
                            for (int index = 0; index < deviceList.length(); index++) {
                                JSONObject deviceJson = deviceList.getJSONObject(index);
                                // Entries missing any of the four keys are skipped without
                                // touching a device.
                                if (deviceJson.has("token") && deviceJson.has("real_did") && deviceJson.has("parent_did") && deviceJson.has("parent_token")) {
                                    for (HttpDevice si2 : mDevices) {
                                        // The request was keyed by real_dids, but entries are
                                        // applied by matching did; the first device with that did
                                        // wins.
                                        if (si2.did.equals(deviceJson.getString("did"))) {
                                            si2.token = deviceJson.getString("token");
                                            String parentDid = deviceJson.getString("parent_did");
                                            // With a non-empty parent_did the device is marked as
                                            // having a parent and its token is replaced by
                                            // parent_token, so it is addressed through the
                                            // parent's token.
                                            if (!TextUtils.isEmpty(parentDid)) {
                                                si2.hasParent = true;
                                                si2.parentDid = parentDid;
                                                si2.token = deviceJson.getString("parent_token");
                                            }
                                            // Any local_control other than 1, such as 0 or 2,
                                            // disables local control; a missing local_control
                                            // throws and stops the remaining entries, though
                                            // devices already updated keep their new values.
                                            si2.localControlDisabled = deviceJson.getInt("local_control") != 1;
                                            if (deviceJson.has("digital_did") && !TextUtils.isEmpty(deviceJson.getString("digital_did"))) {
                                                si2.realDid = deviceJson.getString("digital_did");
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        Log.d(TAG, "getAllDeviceToken response: " + token);
                    }
                }
            }
        } catch (JSONException e) {
            // 请求发出前出错时才使用参数错误结果，否则保留已获取的响应
            if (token == null) {
                token = "{\"result\":\"error\",\"code\":-1,\"description\":\"invalid parameter\"}";
            }
            e.printStackTrace();
        }


        // Stored whether it is a good response or an error object.
        mTokenCache = token;

        // Checks use plain substring search for "error". Trace: a good first list with a null
        // cache runs init; a later different good list runs sendDiscovery; a failed fetch with a
        // good cache was swapped for the cache above, equals it, and triggers nothing.
        if (!devices.contains("error")) {
            if (mDeviceCache != null && !mDeviceCache.contains("error")) {
                if (!devices.equals(mDeviceCache)) {
                    LocalManager.getInstance().sendDiscovery();
                }
            } else {
                LocalManager.getInstance().init();
            }
        }

        // Must come after the comparison above, which needs the previous cache value.
        mDeviceCache = devices;


        // Homes stage; the devices variable is reused to hold the home response.
        DeviceControlApi.getInstance();
        String appId = null;
        String accessToken = null;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(accessToken)) {
            devices = "{\"result\":\"error\",\"code\":-1,\"description\":\"invalid parameter\"}";
        } else {
            OkHttpClient client = new OkHttpClient();
            Request req = new Request.Builder()
                    .url("https://api.home.mi.com/api/v1/homes")
                    .addHeader("App-Id", appId)
                    .addHeader("access-token", accessToken)
                    .build();

            try (Response rsp = client.newCall(req).execute()) {
                if (rsp.code() == 200) {
                    devices = rsp.body().string();
                    if (!TextUtils.isEmpty(devices) && new JSONObject(devices).has("message")) {
                        devices = new JSONObject().put("result", "error").put("code", new JSONObject(devices).getInt("status")).put("description", new JSONObject(devices).getString("message")).toString();
                    }
                } else {
                    devices = new JSONObject().put("result", "error").put("code", -3).put("description", "http error " + rsp.code() + rsp.message()).toString();
                }
            } catch (IOException | JSONException e) {
                devices = "{\"result\":\"error\",\"code\":-10,\"description\":\"unexpected error\"}";
                e.printStackTrace();
            }
        }

        try {
            if (!TextUtils.isEmpty(devices)) {
                JSONObject json = new JSONObject(devices);
                // Same fallback as the device stage: an error is replaced by mHomeCache so the
                // assignment below keeps the last good homes.
                if (json.has("result") && json.getString("result").equals("error")) {
                    Log.d(TAG, "getAllHttpHome response: " + devices);
                    if (mHomeCache != null) {
                        devices = mHomeCache;
                    }
                } else {
                    if (devices.equals(mHomeCache)) {
                        Log.d(TAG, "home data is not changed, do not need parse.");
                    } else {
                        JSONArray array = json.getJSONArray("homes");
                        // homes is rebuilt from scratch, so a missing key part way through throws
                        // and leaves only the homes parsed before it.
                        homes.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject tmp = array.getJSONObject(i);
                            Home home = new Home();
                            home.hid = tmp.getString("hid");
                            home.id = tmp.getInt("id");
                            home.name = tmp.getString("name");
                            JSONArray rooms = tmp.getJSONArray("rooms");
                            // Rooms are appended into the list the Home object already holds; a
                            // room's id comes from the id key as a string.
                            List<Room> rms = home.rooms;
                            for (int j = 0; j < rooms.length(); j++) {
                                tmp = rooms.getJSONObject(j);
                                String rid = tmp.getString("id");
                                String rName = tmp.getString("name");
                                Room room = new Room();
                                room.id = rid;
                                room.name = rName;
                                rms.add(room);
                            }
                            homes.add(home);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored after parsing so the unchanged check above compared against the previous
        // response.
        mHomeCache = devices;

        // Each fetch compares against its own cache field while it runs, so the field is assigned
        // only after the call returns; scene info is fetched before scenes.
        mSceneInfoCache = fetchSceneInfo();
        mSceneCache = fetchScenes();


    }

    /**
     * Returns the raw scenes body, or mSceneCache when the fetch fails and a cache exists; nothing
     * is parsed into objects, and the unchanged check only logs.
     */
    public final String fetchScenes() {
        String scenes;
        DeviceControlApi.getInstance();
        String appId = null;
        String accessToken = null;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(accessToken)) {
            scenes = "{\"result\":\"error\",\"code\":-1,\"description\":\"invalid parameter\"}";
        } else {
            OkHttpClient client = new OkHttpClient();
            Request req = new Request.Builder()
                    .url("https://api.home.mi.com/api/v1/scenes")
                    .addHeader("App-Id", appId)
                    .addHeader("access-token", accessToken)
                    .build();

            try (Response rsp = client.newCall(req).execute()) {
                if (rsp.code() == 200) {
                    scenes = rsp.body().string();
                    if (!TextUtils.isEmpty(scenes) && new JSONObject(scenes).has("message")) {
                        scenes = new JSONObject().put("result", "error").put("code", new JSONObject(scenes).getInt("status")).put("description", new JSONObject(scenes).getString("message")).toString();
                    }
                } else {
                    scenes = new JSONObject().put("result", "error").put("code", -3).put("description", "http error " + rsp.code() + rsp.message()).toString();
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                scenes = "{\"result\":\"error\",\"code\":-10,\"description\":\"unexpected error\"}";
            }
        }

        try {
            if (!TextUtils.isEmpty(scenes)) {
                JSONObject json = new JSONObject(scenes);
                if (json.has("result") && json.getString("result").equals("error")) {
                    Log.d(TAG, "getAllHttpScene response: " + scenes);
                    if (mSceneCache != null) {
                        scenes = mSceneCache;
                    }
                } else {
                    if (scenes.equals(mSceneCache)) {
                        Log.d(TAG, "scene data is not changed, do not need parse.");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return scenes;
    }

    /**
     * Fetches scene info, applies the same error fallback as the other fetches, and on a new good
     * body parses every scene into a ManualScene stored in mScenes; it returns the string refresh
     * will cache.
     */
    public final String fetchSceneInfo() {
        String info;
        DeviceControlApi.getInstance();
        String appId = null;
        String accessToken = null;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(accessToken)) {
            info = "{\"result\":\"error\",\"code\":-1,\"description\":\"invalid parameter\"}";
        } else {
            OkHttpClient client = new OkHttpClient();
            Request req = new Request.Builder()
                    .url("https://api.home.mi.com/api/v1/sceneInfo")
                    .addHeader("App-Id", appId)
                    .addHeader("access-token", accessToken)
                    .build();

            try (Response rsp = client.newCall(req).execute()) {
                if (rsp.code() == 200) {
                    info = rsp.body().string();
                    if (!TextUtils.isEmpty(info) && new JSONObject(info).has("message")) {
                        info = new JSONObject().put("result", "error").put("code", new JSONObject(info).getInt("status")).put("description", new JSONObject(info).getString("message")).toString();
                    }
                } else {
                    info = new JSONObject().put("result", "error").put("code", -3).put("description", "http error " + rsp.code() + rsp.message()).toString();
                }
            } catch (IOException | JSONException e) {
                info = "{\"result\":\"error\",\"code\":-10,\"description\":\"unexpected error\"}";
                e.printStackTrace();
            }
        }


        if (!TextUtils.isEmpty(info)) {
            try {
                JSONObject json = new JSONObject(info);
                if (json.has("result") && json.getString("result").equals("error")) {
                    Log.d(TAG, "getAllHttpSceneInfo response: " + info);
                    if (mSceneInfoCache != null) {
                        info = mSceneInfoCache;
                    }
                } else if (json.getInt("status") == 0 && json.has("result")) {
                    if (info.equals(mSceneInfoCache)) {
                        Log.d(TAG, "scene info data is not changed, do not need parse.");
                    } else {
                        long start = System.currentTimeMillis();
                        // Scenes sit under numbered string keys; with keys "0" and "1" two scenes
                        // are parsed and the loop stops when j reaches 2. A gap in the numbering
                        // ends the loop early.
                        for (int j = 0; ; j++) {
                            JSONObject result = json.getJSONObject("result");
                            if (!result.has("" + j)) {
                                break;
                            }
                            JSONObject sc = result.getJSONObject("" + j);
                            ManualScene scene = new ManualScene();
                            // These keys are required; a missing one throws and stops parsing,
                            // while scenes already put into mScenes stay there.
                            scene.usId = sc.getLong("us_id");
                            scene.type = sc.getInt("type");
                            scene.status = sc.getInt("status");
                            scene.uid = sc.getLong("uid");
                            scene.name = sc.getString("name");
                            scene.stId = sc.getInt("st_id");
                            scene.srId = sc.getInt("sr_id");
                            scene.identify = sc.getString("identify");
                            scene.localDev = sc.getString("local_dev");
                            scene.createTime = sc.getInt("create_time");
                            ManualScene.Setting setting = new ManualScene.Setting();
                            JSONObject settingData = sc.getJSONObject("setting");
                            setting.enable = settingData.getString("enable");
                            setting.enablePush = settingData.getString("enable_push");
                            ArrayList<ManualScene.Action> as = new ArrayList<>();
                            JSONArray actionList = settingData.getJSONArray("action_list");
                            for (int k = 0; k < actionList.length(); k++) {
                                ManualScene.Action action = new ManualScene.Action();
                                JSONObject actionJson = actionList.getJSONObject(k);
                                // groupInfo is optional; without it the action's groupInfo is left
                                // unset.
                                if (actionJson.has("groupInfo")) {
                                    JSONArray array = actionJson.getJSONArray("groupInfo");
                                    String[] gs = new String[array.length()];
                                    for (int a = 0; a < array.length(); a++) {
                                        gs[a] = array.getString(a);
                                    }
                                    action.groupInfo = gs;
                                }
                                action.id = actionJson.getInt("id");
                                action.keyName = actionJson.getString("keyName");
                                action.model = actionJson.getString("model");
                                action.name = actionJson.getString("name");
                                ManualScene.Payload payload = new ManualScene.Payload();
                                JSONObject payloadJson = actionJson.getJSONObject("payload");
                                payload.command = payloadJson.getString("command");
                                // delay_time is optional; without it delayTime keeps its default.
                                if (payloadJson.has("delay_time")) {
                                    payload.delayTime = payloadJson.getInt("delay_time");
                                }
                                payload.did = payloadJson.getString("did");
                                ArrayList<ManualScene.Value> values = new ArrayList<>();
                                // value may be an array or a single value. An array gives one
                                // Value per element, with object elements filling piid, siid and
                                // value and other elements adding a Value whose fields are not set
                                // here; a single value adds one such unset Value.
                                if (payloadJson.has("value")) {
                                    if (payloadJson.get("value") instanceof JSONArray) {
                                        JSONArray valueArray = payloadJson.getJSONArray("value");
                                        for (int a = 0; a < valueArray.length(); a++) {
                                            ManualScene.Value value = new ManualScene.Value();
                                            if (valueArray.get(a) instanceof JSONObject) {
                                                JSONObject valueJson = valueArray.getJSONObject(a);
                                                value.piid = valueJson.getInt("piid");
                                                value.siid = valueJson.getInt("siid");
                                                value.value = valueJson.get("value");
                                            } else {
                                                String str = valueArray.getString(a);
                                            }
                                            values.add(value);
                                        }
                                    } else {
                                        ManualScene.Value value = new ManualScene.Value();
                                        String str = payloadJson.getString("value");
                                        values.add(value);
                                    }
                                }
                                payload.values = values;
                                action.payload = payload;
                                as.add(action);
                            }
                            setting.actionList = as;
                            ManualScene.Launch launch = new ManualScene.Launch();
                            JSONObject launchJson = new JSONObject();
                            launchJson = settingData.getJSONObject("launch");
                            launch.express = launchJson.getInt("express");
                            ArrayList<ManualScene.Attr> attrs = new ArrayList<>();
                            JSONArray attrArray = launchJson.getJSONArray("attr");
                            for (int a = 0; a < attrArray.length(); a++) {
                                JSONObject attrJson = attrArray.getJSONObject(a);
                                ManualScene.Attr attr = new ManualScene.Attr();
                                // enable and tr_id are optional per attribute; key and src are
                                // required.
                                if (attrJson.has("enable")) {
                                    attr.enable = attrJson.getBoolean("enable");
                                }
                                attr.key = attrJson.getString("key");
                                attr.src = attrJson.getString("src");
                                if (attrJson.has("tr_id")) {
                                    attr.trId = attrJson.getInt("tr_id");
                                }
                                attrs.add(attr);
                            }
                            launch.attrs = attrs;
                            setting.launch = launch;
                            scene.setting = setting;
                            // authed is required and copied element by element into a string
                            // array.
                            JSONArray authArray = sc.getJSONArray("authed");
                            String[] auths = new String[authArray.length()];
                            for (int a = 0; a < authArray.length(); a++) {
                                auths[a] = authArray.getString(a);
                            }
                            scene.authed = auths;
                            // Keys are boxed Long values, so a lookup with an Integer key will not
                            // find the scene.
                            mScenes.put(scene.usId, scene);
                        }

                        Log.d(TAG, "scene parse completed " + (System.currentTimeMillis() - start) + "ms");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return info;
    }

    /**
     * Returns the live list rather than a copy, so callers see later refreshes and can iterate
     * without locking thanks to copy-on-write snapshots.
     */
    public final CopyOnWriteArrayList getDeviceList() {
        return mDevices;
    }
}
