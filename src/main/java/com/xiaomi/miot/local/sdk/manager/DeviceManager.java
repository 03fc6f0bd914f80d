/*
 * Keeps one process-wide cache of an account's devices, homes and scenes fetched from the cloud,
 * and sends property reads, property writes, actions, scene runs and raw rpcs either to a device
 * on the LAN through LocalManager or to CloudApi. A single background thread re-fetches everything
 * each time requestSemaphore is released, which setAccount, a wifi reconnect and any request
 * naming an unknown did all do. Property requests are split per did into local and cloud sets, all
 * cloud items share one CloudApi call, and each reply lands in a slot of a shared String array
 * that deliverResults merges once every slot is filled. setAccount has to run before refreshes can
 * reach the cloud, since refreshDevices returns an empty string without credentials.
 */
package com.xiaomi.miot.local.sdk.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.miot.local.sdk.device.Home;
import com.xiaomi.miot.local.sdk.device.HttpDevice;
import com.xiaomi.miot.local.sdk.device.ManualScene;
import com.xiaomi.miot.local.sdk.device.Room;

import app.ConnectionManager;

import service.CloudApi;
import service.LocalManager;
import service.ResultCallback;

import local.LocalCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import result.ActionResult;
import result.DataCallback;
import result.PropertyResult;
import result.ResponseMessage;
import result.ResultMerger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {
    /**
     * Created lazily by getInstance and never reset, so the refresh thread and the receiver are
     * set up once per process.
     */
    private static DeviceManager instance;

    // search interval set on the local manager once the device data is available again
    private static final int REFRESH_INTERVAL_MS = 3 * 60 * 1000;

    // thread pool executor
    private ThreadPoolExecutor executor;
    /**
     * Read once when the class loads; it sets both the core and the maximum pool size.
     */
    private static int processorCount = Runtime.getRuntime().availableProcessors();

    // log tag
    private final String logTag = "DeviceManager";

    // devices, homes, and scenes list
    private String tokenJson, devicesJson, homesJson, sceneInfoJson, scenesJson;

    // account information
    private String userId;
    /**
     * Stored by setAccount and read by the refresh thread; onWifiChanged only asks for a refresh
     * when both userId and this value are non-empty.
     */
    private String accessToken;

    // define an empty tag
    private final String empty = "";

    // store homes and devices
    private ArrayList<Home> homes = new ArrayList<>();
    /**
     * Copy-on-write, so each iterator walks a snapshot: the refresh thread can add and remove
     * devices while request methods loop over the list, and refreshDevices can call remove inside
     * its own loop.
     */
    private List<HttpDevice> devices = new CopyOnWriteArrayList();
    /**
     * Filled by refreshSceneInfo, keyed by scene id, and read by runManualScene; entries are only
     * added or replaced here, never removed.
     */
    private Map<Long, ManualScene> scenes = new HashMap();

    // request queue and semaphore
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue();
    /**
     * Starts with zero permits, so the refresh thread blocks until the first release; each release
     * adds one permit and so one more full refreshAll pass, and several releases queue several
     * passes.
     */
    private Semaphore requestSemaphore = new Semaphore(0);

    // get instance of SDK
    public static synchronized DeviceManager getInstance() {
        // Synchronized, so concurrent first callers get one instance; that first call also starts
        // the refresh thread and registers the network receiver.
        if(instance == null)
        {
            instance = new DeviceManager();
        }
        return instance;
    }

    /**
     * Because core and maximum size are both processorCount and the queue is unbounded, the pool
     * never grows past that many threads and extra tasks wait in taskQueue.
     */
    private DeviceManager() {
        // thread pool sized to the CPU core number
        executor = new ThreadPoolExecutor(processorCount, processorCount, 3, TimeUnit.MINUTES, taskQueue);

        // worker thread that refreshes devices/homes/scenes whenever the semaphore is released
        new Thread(new Runnable(){
            @Override
            public void run() {
                // The loop has no exit condition, so the thread lives as long as the process.
                while (true) {
                    try {
                        // waiting for semaphore
                        requestSemaphore.acquire();
                        // refreshAll runs on this thread, so its blocking CloudApi calls never run
                        // on a caller's thread or on the pool.
                        refreshAll();

                    } catch (InterruptedException e1) {
                        // An interrupt while waiting is logged, then the loop pauses one second
                        // before waiting again, so repeated interrupts cannot spin the thread.
                        e1.printStackTrace();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }

                }
            }
        }).start();

        // register network change receiver
        if (ConnectionManager.getContext() != null) {
            // Registration only happens if ConnectionManager already has a context when the
            // singleton is first built; otherwise no connectivity broadcasts reach this class.
            if (networkReceiver == null)
                networkReceiver = new NetworkBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // The receiver stays registered until unregisterNetworkReceiver is called.
            ConnectionManager.getContext().registerReceiver(networkReceiver, filter);
        }
    }

    // network broadcast
    public class NetworkBroadcastReceiver extends BroadcastReceiver {

        /**
         * Called for each connectivity broadcast; only the wifi state is passed on, so a change of
         * another network type still reports the current wifi state.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // no wifi information counts as connected
                boolean connect = wifiNetworkInfo == null || wifiNetworkInfo.isConnected();
                // True starts a LAN search and a refresh, false marks every device non-local.
                onWifiChanged(connect);
            }
        }
    }

    private NetworkBroadcastReceiver networkReceiver;

    /**
     * Stores the credentials every later refresh uses and wakes the refresh thread, returning at
     * once without waiting for the refresh. If either value is empty the previous account stays in
     * place and INVALID_PARAMETERS is returned.
     */
    public String setAccount(String system, String accountKey) {


        // check if system name and account key are empty
        if (TextUtils.isEmpty(system) || TextUtils.isEmpty(accountKey)) {
            return ResponseMessage.INVALID_PARAMETERS;
        }

        // set account information
        userId = system;
        accessToken = accountKey;

        // refresh all devices/homes/scenes
        requestSemaphore.release();
        return ResponseMessage.SUCCESS;
    }

    /**
     * The device list is fetched before the tokens because refreshDeviceTokens builds its did list
     * from the devices that refreshDevices just updated. devicesJson still holds the previous
     * pass's string until after the comparison below, which decides what happens to the LAN
     * search.
     */
    private void refreshAll() {
        boolean network = isNetworkConnected();
        Log.d(logTag, "trigger to get devices and homes periodically,internet connected "+network);

        // With no network the whole pass is skipped and every cached string keeps its old value.
        if (!network) {
            return;
        }
        // get all devices in account from cloud
        String devicesString = refreshDevices(userId, accessToken);

        // always update token when refresh devices
        tokenJson = refreshDeviceTokens(userId, accessToken);
        // Three cases: a good list after no list or an error list resets the search interval to
        // REFRESH_INTERVAL_MS, 180000 ms; a good list that differs from the last one starts a new
        // search; anything else does nothing. On the first pass devicesJson is null, so a good
        // list takes the first branch. Because refreshDevices returns the cached string on a cloud
        // error, devicesJson only contains "error" when no good list had been cached.
        if (!devicesString.contains("error") &&
            (devicesJson == null || devicesJson.contains("error"))) {
            // After exception, the device retrieval was successful, and the LAN device search duration was reset
            LocalManager.getInstance().setSearchInterval(REFRESH_INTERVAL_MS);
        } else if (!devicesString.contains("error") &&
            !devicesString.equals(devicesJson)) {
            LocalManager.getInstance().startSearch("");
        }
        // Saved after the comparison so the next pass compares against this one.
        devicesJson = devicesString;

        // get all homes/scenes in account from cloud
        homesJson = refreshHomes(userId, accessToken);
        // Scene info is parsed into the scenes map, while refreshScenes only caches its reply
        // string.
        sceneInfoJson = refreshSceneInfo(userId, accessToken);
        scenesJson = refreshScenes(userId, accessToken);
    }

    /**
     * Does nothing when no receiver was built or no context is set.
     */
    public void unregisterNetworkReceiver() {
        if(networkReceiver != null && ConnectionManager.getContext() != null)
            ConnectionManager.getContext().unregisterReceiver(networkReceiver);
    }

    /**
     * Returns the live list itself, so callers see later refreshes and any change they make
     * affects routing.
     */
    public List<HttpDevice> getDevices() {
        return devices;
    }

    // execute property request
    private void executeRequest(PropertyRequest request, String[] results, ResultCallback callback, boolean bSorted) {
        // Sends one request to the LAN and, in its callback, stores the device reply into results
        // and calls deliverResults, so the caller's callback only fires once every slot is filled.
        // Branches in order: a method other than set_properties goes out as an rpc with the value
        // wrapped in a one-element array; a translated request goes out as a json rpc; otherwise a
        // non-null value sets the property and a null value reads it.
        final HttpDevice device = request.device;

        // methods other than set_properties are sent as an rpc with the value as parameter
        if(!TextUtils.isEmpty(request.method) && !request.method.equals("set_properties")){
            JSONArray value = new JSONArray();
            value.put(request.value);
            LocalManager.getInstance().sendRpc(request.device, request.method, value.toString(), new LocalCallback() {
                @Override
                public void onResult(String result) {
                    // Unsorted replies take the first empty slot, so slot order follows reply
                    // arrival, not request order. A null or empty reply leaves its slot empty, so
                    // the merge keeps waiting.
                    for(int i = 0; i < results.length; i++) {
                        // put the device response into the result array
                        if(TextUtils.isEmpty(results[i])) {
                            results[i] = result;
                            break;
                        }
                    }
                    deliverResults(results, callback, true, bSorted);
                }
            });
            return;
        }

        // send the translated request as a local rpc
        if(request.translated != null) {
            LocalManager.getInstance().sendJsonRpc(
                    request.device,
                    request.translated, new LocalCallback() {
                @Override
                public void onResult(String result) {
                    Log.d("LocalManager", "sendRpc with result " + result);

                    for(int i = 0; i < results.length; i++) {
                        // put the device response into the result array
                        if(TextUtils.isEmpty(results[i])) {
                            // The raw reply is converted back using the device model, real did,
                            // siid and piid, then tagged with a pid built from the cached did, for
                            // example 12345.2.1 for did 12345, siid 2 and piid 1.
                            String translated = PropertyResult.parseTranslated(result, device.getModel(), device.getRealDid(), request.siid, request.piid);
                            String pid = device.getDid() + "." + request.siid + "." + request.piid;
                            results[i] = PropertyResult.withPid(translated, pid);
                            break;
                        }
                    }
                    // return results for each device callback
                    deliverResults(results, callback, true, bSorted);
                }
            }
            );
        }
        else{
            // if the device supports local access, then the device sends a local request
            if (request.value != null) {
                // A sub-device is addressed through its parent's did while its own real did is
                // still passed; refreshDeviceTokens has already put the parent's token on it.
                LocalManager.getInstance().setProperty(
                        device.getToken(), device.isSubDevice() ? device.getParentDid() : device.getRealDid(),
                        device.getRealDid(), request.siid, request.piid, request.value, new LocalCallback() {
                    @Override
                    public void onResult(String result) {
                        Log.d("LocalManager", "setProperty with result " + result);
                        // put the device response into the result array
                        if(!bSorted) {
                            for (int i = 0; i < results.length; i++) {
                                // put the device response into the result array
                                if (TextUtils.isEmpty(results[i])) {
                                    String pid = device.getDid() + "." + request.siid + "." + request.piid;
                                    results[i] = PropertyResult.withPid(result, pid);
                                    break;
                                }
                            }
                            deliverResults(results, callback, true, bSorted);
                        }else{
                            // Sorted replies go to the slot named by the 1-based order, so order 3
                            // fills results[2]; an order outside 1 to length stores nothing and
                            // that slot stays empty. Unlike the other branches, no pid is attached
                            // here.
                            if(request.order <= results.length && request.order >= 1)
                                results[request.order-1] = result;
                            deliverResults(results, callback, true, bSorted);
                        }
                    }
                }
                );
            }
            else{
                // no value given, read the property
                LocalManager.getInstance().getProperty(
                        device.getToken(), device.isSubDevice() ? device.getParentDid() : device.getRealDid(),
                        device.getRealDid(), request.siid, request.piid,
                        new LocalCallback() {
                            @Override
                            public void onResult(String result) {
                                Log.d("LocalManager", "getProperty with result " + result);
                                // put the device response into the result array
                                for (int i = 0; i < results.length; i++) {
                                    if (TextUtils.isEmpty(results[i])) {
                                        // add the pid
                                        String pid = device.getDid() + "." + request.siid + "." + request.piid;
                                        results[i] = PropertyResult.withPid(result, pid);
                                        break;
                                    }
                                }
                                // return results for each device callback
                                deliverResults(results, callback, true, bSorted);
                            }
                        }
                );
            }
        }
    }

    // delivery reply once every slot is filled
    private void deliverResults(String[] results, ResultCallback callback, boolean isLocal, boolean bSortSet) {
        // Every caller invokes this after filling its own slot; it returns early while any slot is
        // null or empty, so only the call that fills the last slot merges and answers. With three
        // slots filled in turn, the first two calls return here and the third merges.
        for(int i = 0; i < results.length; i++)
        {
            if(TextUtils.isEmpty(results[i])) return;
        }

        String response = "";
        // Sorted results go through DataCallback.mergeSorted and others through
        // ResultMerger.merge; a null from either becomes INTERNAL_ERROR.
        if(bSortSet) {
            response = DataCallback.mergeSorted(results);
        } else {
            response = ResultMerger.merge(results);
        }

        if(response == null) {
            response = ResponseMessage.INTERNAL_ERROR;
        }
        // complete the results from device callback
        Log.i(logTag, "done results from " + (isLocal? "local: " : "cloud: ") + response);
        // The callback runs on the thread that filled the last slot, which is a pool thread when
        // the cloud reply came last.
        callback.onResult(response);
    }

    // get LAN access token from cloud
    public String refreshDeviceTokens(String userId, String accessKey) {
        // Starts as INVALID_PARAMETERS and is returned unchanged when the device list is empty, so
        // tokenJson then holds that string.
        String getPropertiesJsonResult = ResponseMessage.INVALID_PARAMETERS;
        try {
            JSONArray didArray = new JSONArray();
            for (HttpDevice e : devices) {
                didArray.put(e.getRealDid());
            }
            JSONObject json = new JSONObject();
            // The request carries the real did of every cached device, which is why it has to
            // follow refreshDevices.
            if (didArray.length() > 0) {
                json.put("real_dids", didArray);
                // request local access token
                getPropertiesJsonResult = CloudApi.getInstance().getDeviceTokens(userId, accessKey, json.toString());
                if(!TextUtils.isEmpty(getPropertiesJsonResult)) {
                    JSONObject jsonObject = new JSONObject(getPropertiesJsonResult);

                    // An error reply is returned without touching any device, so the tokens from
                    // the last good reply stay in place.
                    if (jsonObject.has("result") &&
                        jsonObject.getString("result").equals("error")) {
                        Log.d(logTag, "getAllDeviceToken response: " + getPropertiesJsonResult);
                        return getPropertiesJsonResult;
                    }
                    // A reply identical to the last one is not parsed again, since the devices
                    // already carry its tokens.
                    if(getPropertiesJsonResult.equals(tokenJson)) {
                        Log.d(logTag, "token data is not changed, do not need parse.");
                        return getPropertiesJsonResult;
                    }

                    // clear the parent did of all devices
                    for (HttpDevice e : devices) {
                        // Parent dids are cleared first so a device that is no longer a sub-device
                        // loses its old parent; devices whose entries are skipped below keep the
                        // empty value.
                        e.setParentDid("");
                    }
                    // update device tokens
                    JSONArray deviceArray = jsonObject.getJSONArray("devices");
                    for (int i = 0; i < deviceArray.length(); i++) {
                        JSONObject object = deviceArray.getJSONObject(i);
                        // Entries missing any of the four keys are skipped, and their device keeps
                        // its previous token.
                        if (!object.has("token") ||
                                !object.has("real_did") ||
                                !object.has("parent_did") ||
                                !object.has("parent_token"))
                            continue;
                        for (HttpDevice e : devices) {
                            // Matching uses the did, because the real did may have been replaced
                            // with a digital did on an earlier pass.
                            if (e.getDid().equals(object.getString("did"))) {
                                e.setToken(object.getString("token"));
                                String parentDid = object.getString("parent_did");
                                // A non-empty parent did makes the device a sub-device, and its
                                // token becomes the parent's token, overwriting the one set just
                                // above.
                                if (!TextUtils.isEmpty(parentDid)) {
                                    e.setSubDevice(true);
                                    e.setParentDid(parentDid);
                                    e.setToken(object.getString("parent_token"));
                                }

                                // local_control equal to 1 enables local control and any other
                                // number disables it; a missing key throws, and the catch below
                                // ends parsing for all remaining entries.
                                e.setLocalControlDisabled(object.getInt("local_control") == 1?false:true);
                                // use the digital did when present
                                if (object.has("digital_did") && !TextUtils.isEmpty(object.getString("digital_did")))
                                    e.setRealDid(object.getString("digital_did"));
                                break;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A parse failure keeps the updates made so far and still returns the raw reply, which
            // refreshAll stores as tokenJson.
            e.printStackTrace();
        }
        return getPropertiesJsonResult;
    }

    // send a request to the cloud asynchronously
    public void sendCloudRequest(final String userId, final String accessKey, final String json, final ResultCallback callback) {

        // send request to cloud
        executor.execute(new Runnable() {
            // Unlike sendCloudQuery, no credential check is made; the callback runs on a pool
            // thread once CloudApi returns.
            @Override
            public void run() {
                // call the cloud API
                String result = CloudApi.getInstance().sendRequest(userId, accessKey, json);
                // return results
                callback.onResult(result);
            }
        });
    }

    // send a query to the cloud asynchronously, only with account information
    public String sendCloudQuery(final String userId, final String accessKey, final String json, final ResultCallback callback) {
        // Empty credentials are rejected through the return value and the callback is never
        // called; otherwise SUCCESS only means the query was queued, and the reply arrives later
        // on a pool thread.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(accessKey))
            return ResponseMessage.INVALID_PARAMETERS;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // call the cloud API
                String result = CloudApi.getInstance().sendQuery(userId, accessKey, json);
                // return results
                callback.onResult(result);
            }
        });
        return ResponseMessage.SUCCESS;
    }

    /**
     * Merges the cloud device list into devices by did and returns the string refreshAll stores as
     * devicesJson; empty credentials return the empty string without a cloud call.
     */
    private String refreshDevices(String userId, String accessKey) {
        // check if system name and account key are empty
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(accessKey)) {
            return empty;
        }
        // get the device list from the cloud
        String result = CloudApi.getInstance().getDevices(userId, accessKey);
        try {
            if (!TextUtils.isEmpty(result)) {
                long startTime = System.currentTimeMillis();
                JSONObject jsonObject = new JSONObject(result);
                // On an error reply the last good list is returned instead, so devicesJson keeps
                // usable data; only when nothing was cached does the error string itself come
                // back.
                if (jsonObject.has("result") &&
                    jsonObject.getString("result").equals("error")) {
                    Log.d(logTag, "getAllHttpDevice response: " + result);
                    if (devicesJson != null)
                        result = devicesJson;
                    return result;
                }

                // An unchanged reply skips parsing and leaves the device objects and their tokens
                // untouched.
                if(result.equals(devicesJson)) {
                    Log.d(logTag, "device data is not changed, do not need parse.");
                    return result;
                }
                JSONArray deviceArray = jsonObject.getJSONArray("devices");
                // Mark phase: every device is marked unlisted, each one found in the reply is
                // marked again, and those still unmarked are removed after the loop.
                for (Iterator<HttpDevice> it = devices.iterator(); it.hasNext(); ) {
                    it.next().setListed(false);
                }
                for (int i = 0; i < deviceArray.length(); i++) {
                    JSONObject object = deviceArray.getJSONObject(i);
                    // Required fields are read with throwing getters, so an entry without one of
                    // them aborts the rest of the parse through the catch below.
                    HttpDevice e = new HttpDevice();
                    e.setDid(object.getString("did"));
                    e.setType(object.getString("type"));
                    e.setName(object.getString("name"));
                    e.setShared(object.getBoolean("is_shared"));
                    e.setCategory(object.getString("category"));
                    e.setCloudId(object.getInt("cloud_id"));
                    e.setLastUpdateTimestamp(object.getLong("last_update_timestamp"));
                    e.setCloudTag(object.getString(""));
                    e.setCloudAttribute(object.getString(""));
                    e.setCommonMark(object.getBoolean("common_mark"));
                    e.setRealDid(object.getString("real_did"));
                    e.setOnline(object.getBoolean("online"));
                    e.setModel(object.getString("model"));
                    e.setListed(true);
                    if(object.has("switch_members"))
                        e.setSwitchMembers(object.getString("switch_members"));
                    if(object.has("alias_name"))
                        e.setAliasName(object.getString("alias_name"));
                    // update old device, found by did: the token refresh may have put the digital did in its real did
                    HttpDevice existDevice = null;
                    // An existing device keeps its real did, model, type, category and token; only
                    // the fields below are copied, which preserves a digital did and token set by
                    // refreshDeviceTokens.
                    for (Iterator<HttpDevice> it = devices.iterator(); it.hasNext(); ) {
                        if ((existDevice = it.next()).getDid().equals(e.getDid())) {
                            existDevice.setName(e.getName());
                            existDevice.setShared(e.isShared());
                            existDevice.setCloudId(e.getCloudId());
                            existDevice.setLastUpdateTimestamp(e.getLastUpdateTimestamp());
                            existDevice.setCloudAttribute(e.getCloudAttribute());
                            existDevice.setCloudTag(e.getCloudTag());
                            existDevice.setCommonMark(e.isCommonMark());
                            existDevice.setOnline(e.isOnline());
                            existDevice.setAliasName(e.getAliasName());
                            existDevice.setListed(true);
                            break;
                        }
                    }
                    // new device
                    if (existDevice == null || !existDevice.getDid().equals(e.getDid())) {
                        // After the loop existDevice is null for an empty list or the last device
                        // checked, whose did equals the new one only if the loop broke on a match;
                        // in every other case the parsed entry is appended as a new device.
                        devices.add(e);
                    }
                }
                Log.d(logTag,"Device parse completed "+ (System.currentTimeMillis() - startTime)+ "");
                // Sweep: removing inside the loop works because the copy-on-write iterator walks a
                // snapshot. If parsing threw above, this sweep is skipped and devices not yet
                // re-marked stay unlisted until a later full parse.
                for (Iterator<HttpDevice> it = devices.iterator(); it.hasNext(); ) {
                    HttpDevice temp = it.next();
                    if(!temp.isListed()){
                        // drop devices the cloud no longer lists
                        devices.remove(temp);
                    }
                }
            }
        } catch (JSONException e) {
            // After a parse failure the raw reply is still returned, and refreshAll stores it as
            // devicesJson.
            e.printStackTrace();
        }
        // return the device list
        return result;
    }

    /**
     * Rebuilds homes from the cloud list and returns the string refreshAll stores as homesJson;
     * unlike refreshDevices it calls the cloud without first checking the credentials.
     */
    private String refreshHomes(String userId, String accessKey) {
        // get the homes list
        String result = CloudApi.getInstance().getHomes(userId, accessKey);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Error replies fall back to the cached string, as in refreshDevices.
                if (jsonObject.has("result") &&
                    jsonObject.getString("result").equals("error")) {
                    Log.d(logTag, "getAllHttpHome response: " + result);
                    if (homesJson != null)
                        result = homesJson;
                    return result;
                }
                if(result.equals(homesJson)) {
                    Log.d(logTag, "home data is not changed, do not need parse.");
                    return result;
                }
                JSONArray homeArray = jsonObject.getJSONArray("homes");
                // The list is cleared before parsing, so a failure part way through leaves only
                // the homes read before it.
                homes.clear();
                for (int i = 0; i < homeArray.length(); i++) {
                    JSONObject object = homeArray.getJSONObject(i);
                    Home h = new Home();
                    h.setKey(object.getString(""));
                    h.setNumber(object.getInt(""));
                    h.setName(object.getString("name"));

                    JSONArray roomArray = object.getJSONArray("rooms");
                    List<Room> list = h.getRooms();
                    // Each room is built from two strings of its entry and appended to the home's
                    // room list.
                    for (int j = 0; j < roomArray.length(); j++) {
                        JSONObject sonObject = roomArray.getJSONObject(j);
                        list.add(new Room(sonObject.getString(""), sonObject.getString("name")));
                    }
                    homes.add(h);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // return the homes list
        return result;
    }

    /**
     * Only checks for an error or an unchanged reply and otherwise returns the raw string; scenes
     * are parsed by refreshSceneInfo, and this string is what getScenesJson hands back.
     */
    private String refreshScenes(String userId, String accessKey) {
        // get the scenes list
        String result = CloudApi.getInstance().getScenes(userId, accessKey);
        if (!TextUtils.isEmpty(result)) {
            try {
                //check the data corrupted
                JSONObject jsonObject = new JSONObject(result);
                // Error replies return the cached string when there is one. Any exception, not
                // only JSON ones, is caught, after which the raw reply is returned.
                if (jsonObject.has("result") &&
                    jsonObject.getString("result").equals("error")) {
                    Log.d(logTag, "getAllHttpScene response: " + result);
                    if (scenesJson != null)
                        result = scenesJson;
                    return result;
                }
                if(result.equals(scenesJson)) {
                    Log.d(logTag, "scene data is not changed, do not need parse.");
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Parses scene details into the scenes map that runManualScene reads and returns the string
     * refreshAll stores as sceneInfoJson.
     */
    private String refreshSceneInfo(String userId, String accessKey) {
        // get the scene info list
        String result = CloudApi.getInstance().getSceneInfo(userId, accessKey);
        if (!TextUtils.isEmpty(result)) {
            // parse the scene info list
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("result") &&
                    jsonObject.getString("result").equals("error")) {
                    Log.d(logTag, "getAllHttpSceneInfo response: " + result);
                    if (sceneInfoJson != null)
                        result = sceneInfoJson;
                    return result;
                }
                // check response code and result to parse valid data
                int code = jsonObject.getInt("status");
                // A non-zero status or a missing result object returns the reply unparsed and it
                // becomes the cached string, so the map keeps the scenes of the last parsed reply.
                if (code != 0) return result;

                if(!jsonObject.has("result")) return result;

                if(result.equals(sceneInfoJson)) {
                    Log.d(logTag, "scene info data is not changed, do not need parse.");
                    return result;
                }
                long startTime = System.currentTimeMillis();
                // Scenes sit under result with keys "0", "1", "2" and so on, and reading stops at
                // the first missing index; keys 0, 1 and 3 load two scenes.
                int index = 0;
                while(true) {
                    JSONObject resultObject = jsonObject.getJSONObject("result");
                    if(!resultObject.has("" + index)) break;
                    JSONObject sceneObject = resultObject.getJSONObject("" + index);
                    ManualScene s = new ManualScene();
                    s.setSceneId(sceneObject.getLong(""));
                    s.setType(sceneObject.getInt("type"));
                    s.setStatus(sceneObject.getInt("status"));
                    s.setUid(sceneObject.getLong("uid"));
                    s.setName(sceneObject.getString("name"));
                    s.setPrimaryCode(sceneObject.getInt(""));
                    s.setSecondaryCode(sceneObject.getInt(""));
                    s.setIdentify(sceneObject.getString("identify"));
                    s.setLocalDev(sceneObject.getString("local_dev"));
                    s.setCreateTime(sceneObject.getInt("create_time"));
                    ManualScene.Setting st = new ManualScene.Setting();
                    JSONObject settingObject = sceneObject.getJSONObject("setting");
                    st.setEnable(settingObject.getString("enable"));
                    st.setEnablePush(settingObject.getString("enable_push"));

                    List<ManualScene.Action> acts = new ArrayList<>();
                    JSONArray actionObjects = settingObject.getJSONArray("action_list");
                    for (int j = 0; j < actionObjects.length(); j++) {
                        ManualScene.Action a = new ManualScene.Action();
                        JSONObject actionObject = actionObjects.getJSONObject(j);
                        // groupInfo is optional and copied entry by entry as strings.
                        if (actionObject.has("groupInfo")){
                            JSONArray groupInfoArray = actionObject.getJSONArray("groupInfo");
                            String[] groups = new String[groupInfoArray.length()];
                            for(int k = 0; k < groupInfoArray.length(); k++){
                                groups[k] = groupInfoArray.getString(k);
                            }
                            a.setGroupInfo(groups);
                        }
                        a.setOrder(actionObject.getInt(""));
                        a.setKeyName(actionObject.getString("keyName"));
                        a.setModel(actionObject.getString("model"));
                        a.setName(actionObject.getString("name"));
                        JSONObject payloadObject = actionObject.getJSONObject("payload");
                        ManualScene.Payload p = new ManualScene.Payload();
                        p.setCommand(payloadObject.getString("command"));
                        // delay_time is optional; when it is absent setDelayTime is not called.
                        if(payloadObject.has("delay_time"))
                            p.setDelayTime(payloadObject.getInt("delay_time"));
                        p.setDid(payloadObject.getString("did"));
                        // the value may be an array or a single value
                        List<ManualScene.Value> vals = new ArrayList<>();
                        // A value array may mix objects, which carry siid, piid and value, with
                        // plain entries stored as strings without siid or piid; a non-array value
                        // becomes one string entry. A missing value leaves the list empty, so
                        // runManualScene makes no local request for that action.
                        if(payloadObject.has("value")) {
                            if( payloadObject.get("value") instanceof JSONArray) {
                                JSONArray valueObjects = payloadObject.getJSONArray("value");
                                for (int k = 0; k < valueObjects.length(); k++) {
                                    ManualScene.Value m = new ManualScene.Value();
                                    if( valueObjects.get(k)instanceof JSONObject){
                                        JSONObject valueObject = valueObjects.getJSONObject(k);
                                        m.setPiid(valueObject.getInt("piid"));
                                        m.setSiid(valueObject.getInt("siid"));
                                        m.setValue(valueObject.get("value"));
                                    }else{
                                        m.setValue(valueObjects.getString(k));
                                    }
                                    vals.add(m);
                                }
                            }else{
                                ManualScene.Value m = new ManualScene.Value();
                                m.setValue(payloadObject.getString("value"));
                                vals.add(m);
                            }
                        }
                        p.setValues(vals);
                        a.setPayload(p);
                        acts.add(a);
                    }
                    st.setActions(acts);
                    ManualScene.Launch ls = new ManualScene.Launch();
                    JSONObject launchObject = new JSONObject();
                    launchObject = settingObject.getJSONObject("launch");
                    ls.setExpress(launchObject.getInt("express"));
                    List<ManualScene.Attr> attrs = new ArrayList<>();
                    // Each launch attribute reads key and src, while enable and one integer field
                    // are optional.
                    JSONArray attrObjects = launchObject.getJSONArray("attr");
                    for (int j = 0; j < attrObjects.length(); j++) {
                        JSONObject attrObject = attrObjects.getJSONObject(j);
                        ManualScene.Attr attr = new ManualScene.Attr();
                        if(attrObject.has("enable"))
                            attr.setEnable(attrObject.getBoolean("enable"));
                        attr.setKey(attrObject.getString("key"));
                        attr.setSrc(attrObject.getString("src"));
                        if(attrObject.has(""))
                            attr.setIntValue(attrObject.getInt(""));
                        attrs.add(attr);
                    }
                    ls.setAttrs(attrs);
                    st.setLaunch(ls);
                    s.setSetting(st);
                    // The authed array is copied as strings; a missing key throws and drops this
                    // scene and every later one in the reply.
                    JSONArray arrays = sceneObject.getJSONArray("authed");
                    String[] authed = new String[arrays.length()];
                    for (int j = 0; j < arrays.length(); j++) {
                        authed[j] = arrays.getString(j);
                    }
                    s.setAuthed(authed);
                    // A scene id already in the map is replaced by the newer parse.
                    scenes.put(s.getSceneId(), s);
                    ++index;
                }
                Log.d(logTag, "scene parse completed "+ (System.currentTimeMillis() - startTime)+ "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    // get real time device status, locally or from cloud
    public void getDeviceProperties(final String userId, final String accessKey, final String pids, final ResultCallback callback) {
        // Reads properties given as {"pid":"a,b,c"}: each comma-separated item is matched for did,
        // siid and piid, routed local or cloud, and all cloud items share one CloudApi call.
        // Replies are collected in one array and answered through deliverResults when every slot
        // is filled.
        long startTime = System.currentTimeMillis();
        Log.d(logTag, "getDeviceProperties time run off " + (System.currentTimeMillis() - startTime));
        // rpc default response
        String getPropertiesJsonResult = ResponseMessage.INVALID_PARAMETERS;

        // store local request and cloud request together
        List<PropertyRequest> localRequests = new ArrayList<>();
        List<PropertyRequest> cloudRequests = new ArrayList<>();

        // An empty argument is answered through the callback at once rather than by a return
        // value.
        if (TextUtils.isEmpty(pids)) {
            callback.onResult(getPropertiesJsonResult);
            return;
        }

        try {
            // Groups 1, 2 and 3 of each match are read as did, siid and piid, and items that do
            // not match are dropped.
            String[] array = new JSONObject(pids).getString("pid").split(",");
            for(int i=0;i<array.length;i++){
                String pid = array[i];
                Pattern pattern = Pattern.compile("");
                final Matcher matcher = pattern.matcher(pid);
                if(matcher.find()) {
                    final String did = matcher.group(1);
                    PropertyRequest request = new PropertyRequest();
                    // A bare device holding only the did is kept when the did is not cached, so
                    // the cloud request can still name it.
                    request.device = new HttpDevice();
                    request.device.setDid(did);
                    request.siid = Integer.parseInt(matcher.group(2));
                    request.piid = Integer.parseInt(matcher.group(3));
                    request.value = null;

                    boolean success = false;
                    for (Iterator<HttpDevice> it = devices.iterator(); it.hasNext(); ) {
                        HttpDevice e = it.next();

                        if (e.getDid().equals(did)) {
                            request.device = e;

                            // device supports local access, and device is reachable
                            if (e.isLocal() && e.isReachable()) {
                                // check translation
                                JSONObject getPropertiesRequest = TranslateService.getInstance().buildGetPropRequest(e.getModel(), request.siid, request.piid);
                                // A translation without a method goes to the cloud; a null
                                // translation stays local with translated null, so executeRequest
                                // reads the property directly, and one with a method is sent as a
                                // json rpc.
                                if(getPropertiesRequest != null && !getPropertiesRequest.has("method")) {
                                    cloudRequests.add(request);
                                }else{
                                    request.translated = getPropertiesRequest;
                                    localRequests.add(request);
                                }
                            }
                            // device does not support local access
                            else {
                                // cloud request
                                cloudRequests.add(request);
                            }

                            success = true;
                            break;
                        }
                    }

                    // device is not on list
                    if (!success) {
                        // An unknown did wakes the refresh thread so the cache can catch up, while
                        // this item still goes to the cloud.
                        requestSemaphore.release();
                        cloudRequests.add(request);
                    }
                }

            }

            // Devices can be responded by local or cloud
            String getPropertiesJsonResponse[] = new String[localRequests.size() + (cloudRequests.size() == 0? 0 : 1)];

            // notify the device controller for local handling
            if(localRequests.size() > 0) {
                // Slots are one per local request plus one shared slot at the end for the whole
                // cloud batch; two local and three cloud items give three slots, with the cloud
                // reply always in the last.
                for(PropertyRequest request: localRequests) {
                    executeRequest(request, getPropertiesJsonResponse, callback, false);
                }
            }

            // string format: "pid": "did.siid.piid"
            if(cloudRequests.size() > 0) {
                String pids_request = "";
                for(PropertyRequest request: cloudRequests) {
                    // Each item adds did.siid.piid and a comma; the trailing comma is cut below,
                    // so d1.2.1 and d2.3.1 become {"pid":"d1.2.1,d2.3.1"}.
                    pids_request += request.device.getDid()+"."+request.siid+"."+request.piid+",";
                }
                final String getPropertiesRequest = "{\"pid\":\"" + pids_request.substring(0, pids_request.length() - 1) + "\"}";

                // The blocking cloud call runs on the pool and writes straight into the last slot,
                // then joins the local replies through deliverResults with unsorted merging.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // call the cloud API
                        getPropertiesJsonResponse[getPropertiesJsonResponse.length - 1] = CloudApi.getInstance().getProperties(userId, accessKey, getPropertiesRequest);

                        deliverResults(getPropertiesJsonResponse, callback, false, false);
                    }
                });
            }

            // Reached when no item matched, so nothing was sent and the callback gets
            // INVALID_PARAMETERS.
            if (localRequests.size() == 0 && cloudRequests.size() == 0) {
                getPropertiesJsonResult = ResponseMessage.INVALID_PARAMETERS;
                callback.onResult(getPropertiesJsonResult);
            }

        } catch (Exception e) {
            // Any failure, such as a missing pid key or an siid that is not a number, answers
            // INTERNAL_ERROR.
            getPropertiesJsonResult = ResponseMessage.INTERNAL_ERROR;
            callback.onResult(getPropertiesJsonResult);
            e.printStackTrace();
        }
    }

    // set real time device status, locally or through cloud
    public void setDeviceProperties(final String userId, final String accessKey, final String propertiesJson, final ResultCallback callback) {
        // store local request and cloud request together
        String setPropertiesJsonResult = ResponseMessage.INVALID_PARAMETERS;
        // Writes properties from {"properties":[{"pid":..., "value":...}]} with the same routing
        // and slot layout as getDeviceProperties; each request carries its value, so untranslated
        // local requests set rather than read.
        List<PropertyRequest> localRequests = new ArrayList<>();
        List<PropertyRequest> cloudRequests = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(propertiesJson);
            JSONArray array = json.getJSONArray("properties");

            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Pattern pattern = Pattern.compile("");
                final Matcher matcher = pattern.matcher(item.getString("pid"));
                if(matcher.find()) {
                    final String did = matcher.group(1);
                    PropertyRequest request = new PropertyRequest();
                    request.device = new HttpDevice();
                    request.value = item.get("value");
                    request.device.setDid(did);
                    request.siid = Integer.parseInt(matcher.group(2));
                    request.piid = Integer.parseInt(matcher.group(3));

                    boolean success = false;
                    for (Iterator<HttpDevice> it = devices.iterator(); it.hasNext(); ) {
                        HttpDevice e = it.next();

                        if (e.getDid().equals(did)) {
                            request.device = e;

                            // device supports local access, and device is reachable
                            if (e.isLocal() && e.isReachable()) {
                                // check translation
                                JSONObject setPropertiesRequest = TranslateService.getInstance().buildSetRequest(e.getModel(), request.siid, request.piid, request.value);
                                // The routing rule matches getDeviceProperties but uses the set
                                // translation built from the value.
                                if(setPropertiesRequest != null && !setPropertiesRequest.has("method")) {
                                    cloudRequests.add(request);
                                }else{
                                    request.translated = setPropertiesRequest;
                                    localRequests.add(request);
                                }
                            }
                            // device does not support local access
                            else {
                                // cloud request
                                cloudRequests.add(request);
                            }

                            success = true;
                            break;
                        }
                    }

                    // device is not on list
                    if (!success) {
                        // As in getDeviceProperties, the item goes to the cloud after waking the
                        // refresh thread.
                        requestSemaphore.release();
                        cloudRequests.add(request);
                    }
                }
            }

            // device may respond locally or from cloud
            String setPropertiesJsonResponse[] = new String[localRequests.size() + (cloudRequests.size() == 0? 0 : 1)];

            // local control
            if(localRequests.size() > 0) {
                for(PropertyRequest request: localRequests) {
                    executeRequest(request, setPropertiesJsonResponse, callback, false);
                }
            }
            // construct cloud request
            if(cloudRequests.size() > 0) {
                // The cloud batch is rebuilt in the input format, each pid written as
                // did.siid.piid, and sent in one setProperties call.
                JSONObject jsonResponse = new JSONObject();
                JSONArray arrayResponse = new JSONArray();
                for(PropertyRequest request: cloudRequests) {
                    JSONObject response = new JSONObject();
                    response.put("pid", request.device.getDid()+"."+request.siid+"."+request.piid);
                    response.put("value", request.value);
                    arrayResponse.put(response);
                }
                jsonResponse.put("properties", arrayResponse);
                final String tempPropertiesJson = jsonResponse.toString();

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        setPropertiesJsonResponse[setPropertiesJsonResponse.length - 1] = CloudApi.getInstance().setProperties(userId, accessKey, tempPropertiesJson, false);

                        deliverResults(setPropertiesJsonResponse, callback, false, false);
                    }
                });
            }
            // request is null
            if (localRequests.size() == 0 && cloudRequests.size() == 0) {
                setPropertiesJsonResult = ResponseMessage.INVALID_PARAMETERS;
                callback.onResult(setPropertiesJsonResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures answer INVALID_PARAMETERS here, where getDeviceProperties answers
            // INTERNAL_ERROR.
            setPropertiesJsonResult = ResponseMessage.INVALID_PARAMETERS;
            callback.onResult(setPropertiesJsonResult);
        }
    }

    // setDeviceProperties with a "sort" object giving the property order per device
    public void setDevicePropertiesSorted(final String userId, final String accessKey, final String propertiesJson, final ResultCallback callback) {
        // Besides properties, the input holds a sort object mapping each did to a list of
        // "siid.piid" strings. For a local device that list, not the properties array, decides
        // which requests are built and in what order, and property items only supply values to
        // matching entries.
        final String uidSystem = userId;
        final String accessKeyMi = accessKey;
        // store local request and cloud request together
        String setPropertiesJsonResult = ResponseMessage.INVALID_PARAMETERS;
        // local requests per device did, in the order of the sort object
        Map<String, PropertyRequest[]> localRequests = new HashMap<>();
        List<PropertyRequest> cloudRequests = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(propertiesJson);
            JSONArray array = json.getJSONArray("properties");
            // A missing sort object throws and the call answers INVALID_PARAMETERS.
            final JSONObject sortObject = json.getJSONObject("sort");

            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);

                Pattern pattern = Pattern.compile("");
                final Matcher matcher = pattern.matcher(item.getString("pid"));
                if(matcher.find()) {
                    final String did = matcher.group(1);
                    PropertyRequest request = new PropertyRequest();
                    request.device = new HttpDevice();
                    request.value = item.get("value");
                    request.device.setDid(did);
                    request.siid = Integer.parseInt(matcher.group(2));
                    request.piid = Integer.parseInt(matcher.group(3));

                    boolean success = false;
                    for (Iterator<HttpDevice> it = devices.iterator(); it.hasNext(); ) {
                        HttpDevice e = it.next();
                        if (e.getDid().equals(did)) {
                            request.device = e;

                            // device supports local access, and device is reachable
                            if (e.isLocal() && e.isReachable()) {
                                // The first item of a local did builds the did's whole request
                                // array from its sort list, and later items of that did reuse it;
                                // a did missing from the sort object throws and ends the call
                                // before anything is sent.
                                if(!localRequests.containsKey(did)) {
                                    // build the ordered requests from the sort object
                                    JSONArray sortArray = sortObject.getJSONArray(did);
                                    PropertyRequest[] requestArray = new PropertyRequest[sortArray.length()];
                                    for (int j = 0; j < sortArray.length(); j++) {
                                        requestArray[j] = new PropertyRequest();
                                        requestArray[j].device = e;
                                        // Each sort entry is split on the dot, so "2.1" gives siid
                                        // 2 and piid 1.
                                        requestArray[j].siid = Integer.parseInt(sortArray.getString(j).split("\\.")[0]);
                                        requestArray[j].piid = Integer.parseInt(sortArray.getString(j).split("\\.")[1]);
                                    }
                                    localRequests.put(did, requestArray);

                                }
                            }
                            // device does not support local access
                            else {
                                // cloud request
                                cloudRequests.add(request);
                            }
                            // The item's value is copied into every sort entry with the same siid
                            // and piid, and entries that no item matches keep a null value.
                            if (localRequests.containsKey(did)){
                                for(PropertyRequest requestForLocal :localRequests.get(did)){
                                    if (request.piid == requestForLocal.piid && request.siid == requestForLocal.siid) {
                                        requestForLocal.value = request.value;
                                    }
                                }
                            }
                            success = true;
                            break;
                        }
                    }
                    // device is not on list
                    if (!success) {
                        requestSemaphore.release();
                        cloudRequests.add(request);
                    }
                }
            }

            // count the local requests, those that translate without a local method go to the cloud below
            int number = 0;
            // Counts the slots first: a local entry whose set translation is null or has a method
            // keeps a local slot, any other sets the cloud flag. A did with three sort entries,
            // one of which translates without a method, gives two local slots plus one cloud slot.
            boolean toCloud = cloudRequests.size() > 0;
            for (String key : localRequests.keySet()) {
                for(PropertyRequest request : localRequests.get(key)){
                    JSONObject translated = TranslateService.getInstance().buildSetRequest(
                            request.device.getModel(), request.siid, request.piid, request.value);
                    if (translated == null || translated.has("method")) {
                        ++number;
                    } else {
                        toCloud = true;
                    }
                }
            }
            // device may respond locally or in cloud
            String setPropertiesJsonResponse[] = new String[number + (toCloud? 1 : 0)];
            // local control
            if(localRequests.size() > 0) {
                // The translation is built again here so each entry is routed exactly as the count
                // above assumed; entries moved to cloudRequests join the batch below. Requests go
                // out unsorted, filling slots in arrival order.
                for (String key : localRequests.keySet()) {
                    for(PropertyRequest request : localRequests.get(key)){
                        //if device support translate on local, try set it
                        JSONObject translated = TranslateService.getInstance().buildSetRequest(
                                request.device.getModel(), request.siid, request.piid, request.value);
                        if (translated == null || translated.has("method")) {
                            request.translated = translated;
                            executeRequest(request, setPropertiesJsonResponse, callback, false);
                        }else{
                            cloudRequests.add(request);
                        }
                    }
                }
            }
            // construct cloud request
            if(cloudRequests.size() > 0) {
                JSONObject jsonResponse = new JSONObject();
                JSONObject cloudObject = new JSONObject();
                JSONArray arrayResponse = new JSONArray();
                for(PropertyRequest request: cloudRequests) {
                    // The cloud payload carries a sort entry for each did it names, copied from
                    // the input sort object.
                    if(!cloudObject.has(request.device.getDid())){
                        cloudObject.put(request.device.getDid(), sortObject.get(request.device.getDid()));
                    }
                    JSONObject response = new JSONObject();
                    response.put("pid", request.device.getDid()+"."+request.siid+"."+request.piid);
                    response.put("value", request.value);
                    arrayResponse.put(response);
                }
                jsonResponse.put("properties", arrayResponse);
                jsonResponse.put("sort", cloudObject);
                final String tempPropertiesJson = jsonResponse.toString();

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        setPropertiesJsonResponse[setPropertiesJsonResponse.length - 1] = CloudApi.getInstance().setProperties(uidSystem, accessKeyMi, tempPropertiesJson, false);
                        deliverResults(setPropertiesJsonResponse, callback, false, false);
                    }
                });
            }

            // request is null
            if (localRequests.size() == 0 && cloudRequests.size() == 0) {
                setPropertiesJsonResult = ResponseMessage.INVALID_PARAMETERS;
                callback.onResult(setPropertiesJsonResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setPropertiesJsonResult = ResponseMessage.INVALID_PARAMETERS;
            callback.onResult(setPropertiesJsonResult);
        }
    }

        /**
         * Mutable holder for one routed request; as an inner class each instance holds a reference
         * to its DeviceManager.
         */
        public class PropertyRequest {
        public HttpDevice device; // home device
        public String method; // operation method name
        public JSONArray array; // parameter array, used for action parameters
        /**
         * Service id, taken from group 2 of a pid match or the part before the dot of a sort
         * entry.
         */
        public int siid;
        /**
         * Property id within the service, from group 3 of a pid match or the part after the dot of
         * a sort entry.
         */
        public int piid;
        /**
         * Null means read the property; otherwise the value to set, passed to LocalManager or put
         * into the cloud JSON.
         */
        public Object value;
        public int index; // action index
        public JSONObject translated; // translated local request
        public int order; // request order, used for sorted scene results
        public int delay; // request delay time, used for scene execution with delay attribute
    }
    // get the cached homes json
    public String getHomesJson(String userId, String accessKey) {
        // Only the arguments' emptiness is checked; the string cached by the last refresh is
        // returned, or NO_DATA before the first one.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(accessKey))
            return ResponseMessage.INVALID_PARAMETERS;
        return homesJson == null ? ResponseMessage.NO_DATA : homesJson;
    }

    // get the cached devices json, optionally only local devices
    public String getDeviceList(String userId, String accessKey, boolean isLocalControl) {
        // Combines the cached cloud objects with the live device list, adding "is_local" to each;
        // with isLocalControl true only devices currently local are kept. Output follows the order
        // of devices, and devices with no cloud object are left out.
        try {
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(accessKey))
                return ResponseMessage.INVALID_PARAMETERS;
            // Before any parsed list exists the raw cache is returned as is: NO_DATA when nothing
            // was fetched, else the cached string, which may be empty.
            if (devices.size() == 0 || TextUtils.isEmpty(devicesJson)) {
                return devicesJson == null ? ResponseMessage.NO_DATA : devicesJson;
            }
            JSONArray infoArray = new JSONArray();
            // devicesJson is parsed again on each call, so the is_local put below changes only
            // this copy.
            JSONArray devicesArray = new JSONObject(devicesJson).getJSONArray("devices");
            for (HttpDevice e : devices) {
                if (!isLocalControl || e.isLocal()) {
                    // take the cloud entry of each known device
                    for (int i = 0; i < devicesArray.length(); i++) {
                        JSONObject object = devicesArray.getJSONObject(i);
                        // compare
                        if (object.getString("did").equals(e.getDid())) {
                            // increase the "is_local" attribute
                            object.put("is_local", e.isLocal());
                            infoArray.put(object);
                            break;
                        }
                    }
                }
            }
            // put into a new array
            JSONObject deviceArray = new JSONObject();
            // add to dictionary
            deviceArray.put("devices", infoArray);
            return deviceArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, for example when the cached string is an error reply
        // without a devices array.
        return ResponseMessage.INTERNAL_ERROR;
    }

    // get the cached scenes json
    public String getScenesJson(String userId, String accessKey) {
        // Returns the string cached by refreshScenes, not the parsed map, or NO_DATA before the
        // first refresh.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(accessKey))
            return ResponseMessage.INVALID_PARAMETERS;
        return scenesJson == null ? ResponseMessage.NO_DATA : scenesJson;
    }

    // execute manual scene, locally when every action allows it, else through cloud
    public void runManualScene(final String userId, final String accessKey, String apiLevel, final ResultCallback callback) {
        // default parameters
        String runManualJsonResult = ResponseMessage.INVALID_PARAMETERS;

        // A scene runs on the LAN only when every action targets a cached, local and reachable
        // device and every one of its values is a set_properties command; otherwise the whole
        // scene goes to CloudApi.executeScene with the original apiLevel string. Local runs answer
        // through executeRequest in sorted mode.
        try{
            // validate parameters
            if (TextUtils.isEmpty(userId) ||
                TextUtils.isEmpty(accessKey) ||
                TextUtils.isEmpty(apiLevel)) {
                callback.onResult(runManualJsonResult);
                return;
            }

            final List<PropertyRequest> localRequests = new ArrayList<>();
            // the request holds the scene id
            final JSONObject scene_id = new JSONObject(apiLevel);
            // The scene is looked up in the map filled by refreshSceneInfo; an id that is not
            // there answers INVALID_PARAMETERS below.
            ManualScene scene = scenes.get(Long.parseLong(scene_id.getString("")));
            if (scene != null) {
                boolean isSynchronized = true;
                for (ManualScene.Action action : scene.getSetting().getActions()) {
                    boolean isCloudRequest = false;
                    boolean hasDevice = false;

                    for (Iterator<HttpDevice> it = devices.iterator(); it.hasNext(); ) {
                        HttpDevice e = it.next();

                        // Devices are matched by real did, which refreshDeviceTokens may have
                        // replaced with a digital did.
                        if (e.getRealDid().equals(action.getPayload().getDid())) {
                            hasDevice = true;
                            // device supports local access, and device is reachable
                            if (e.isLocal() && e.isReachable()) {
                                String method = action.getPayload().getCommand();

                                // add to action array
                                for (ManualScene.Value value : action.getPayload().getValues()) {
                                    // Only the last dot-separated part of the command counts, and
                                    // a command with no dot is compared whole.
                                    String split[] = method.split("\\.");
                                    if (split[split.length - 1].equals("set_properties")) {
                                        // Orders count up across all actions, so an action with
                                        // one value followed by one with two values gives orders
                                        // 1, 2 and 3, matching the slots of the results array.
                                        PropertyRequest request = new PropertyRequest();
                                        // the request's own slot in the scene's results, one per property value
                                        request.order = localRequests.size() + 1;
                                        request.device = e;
                                        // The method is exactly set_properties, so executeRequest
                                        // skips its rpc branch, and with translated left null it
                                        // sets the value, or reads the property when the value is
                                        // null.
                                        request.method = split[split.length - 1];
                                        request.siid = value.getSiid();
                                        request.piid = value.getPiid();
                                        request.value = value.getValue();
                                        // The delay comes from the action's payload, so all values
                                        // of one action share it.
                                        request.delay = action.getPayload().getDelayTime();
                                        localRequests.add(request);
                                    } else {
                                        // other operations go through the cloud
                                        isCloudRequest = true;
                                        break;
                                    }
                                }

                            }
                            // device does not support local access
                            else {
                                // cloud request
                                isCloudRequest = true;
                            }
                            break;
                        }
                    }

                    // device is not on list, refresh the lists
                    if (!hasDevice) {
                        // An action on an unknown device stops the scan, wakes the refresh thread
                        // and sends the scene to the cloud; requests already collected are
                        // discarded.
                        requestSemaphore.release();
                        isSynchronized = false;
                        break;
                    }

                    // run the whole scene through the cloud
                    if (isCloudRequest) {
                        isSynchronized = false;
                        break;
                    }
                }

                // a scene with nothing to set locally runs in the cloud
                if(isSynchronized && localRequests.size() > 0) {
                    // One slot per request, filled by order, so the merged reply lists results in
                    // scene order whatever order the devices answer in.
                    String getPropertiesJsonResponse[] = new String[localRequests.size()];
                    // process the procedure operation instructions
                    if (localRequests.size() > 0) {
                        for (PropertyRequest request : localRequests) {
                            // non delayed synchronous execution mode
                            if (request.delay == 0) {
                                // Requests without delay start at once, each in its own
                                // LocalManager call.
                                executeRequest(request, getPropertiesJsonResponse, callback, true);
                            }
                            // delay asynchronous execution mode
                            else {
                                final PropertyRequest r = request;
                                // Each delayed request gets its own Timer, and the delay counts in
                                // milliseconds from now rather than from the previous action, so
                                // delays of 1000 and 2000 fire one second apart.
                                Timer timer = new Timer();

                                // timer scheduling
                                timer.schedule(new TimerTask() {

                                    @Override
                                    public void run() {
                                        // delay execution
                                        executeRequest(r, getPropertiesJsonResponse, callback, true);
                                    }

                                }, request.delay);
                            }
                        }
                    }
                }
                else{
                    // The pool thread waits for the cloud and passes its reply straight to the
                    // callback, without deliverResults.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // send the cloud request
                            String executeJson = CloudApi.getInstance().executeScene(userId, accessKey, apiLevel);

                            // execution is complete
                            callback.onResult(executeJson);
                        }
                    });
                }
            } else {
                callback.onResult(runManualJsonResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
            runManualJsonResult = ResponseMessage.INTERNAL_ERROR;
            callback.onResult(runManualJsonResult);
        }
    }

    // invoke a device action, locally when possible, else through cloud
    public void executeAction(final String userId, final String accessKey, String responseJson, final ResultCallback callback) {
        // rpc default response
        String getPropertiesJsonResult = ResponseMessage.INVALID_PARAMETERS;
        // Holds the cloud reply inside the pool task, which cannot assign a local variable of this
        // method.
        final String[] cloudResult = new String[1];

        try {
            final JSONObject json = new JSONObject(responseJson);

            Pattern pattern = Pattern.compile("");
            // One field of the input names the action for the result parsers below, and another is
            // matched for did, siid and action index.
            final String nameStr = json.getString("");
            final Matcher matcher = pattern.matcher(json.getString(""));
            if(matcher.find()) {
                final String did = matcher.group(1);
                PropertyRequest request = new PropertyRequest();
                request.device = new HttpDevice();
                request.array = json.getJSONArray("");
                request.device.setDid(did);
                request.siid = Integer.parseInt(matcher.group(2));
                // Group 3 is the action index and is kept in index rather than piid.
                request.index = Integer.parseInt(matcher.group(3));

                boolean success = false;
                for (Iterator<HttpDevice> it = devices.iterator(); it.hasNext(); ) {
                    HttpDevice e = it.next();

                    if (e.getDid().equals(did)) {
                        request.device = e;

                        // device supports local access
                        if (e.isLocal() && e.isReachable()) {
                            // Check translation information
                            JSONObject executeJsonRequest = TranslateService.getInstance().invokeAction(e.getModel(), request.siid, request.index, request.array);

                            // Three routes: no translation invokes the action locally and parses
                            // with ActionResult.parseLocal; a translation with a method is sent as
                            // a json rpc and parsed with parseTranslated; any other translation
                            // sends the original input to the cloud.
                            if(executeJsonRequest == null) {
                                // no translation, invoke the action locally
                                final PropertyRequest finalRequest = request;
                                // As for properties, a sub-device is reached through its parent
                                // did, using the token refreshDeviceTokens set.
                                LocalManager.getInstance().invokeAction(finalRequest.device.getToken(), finalRequest.device.isSubDevice() ? finalRequest.device.getParentDid() : finalRequest.device.getRealDid(),
                                        finalRequest.device.getRealDid(), request.siid, request.index, request.array, new LocalCallback() {

                                    @Override
                                    public void onResult(String result) {
                                        Log.i(logTag, "done results from local: " + result);
                                        // return the response of the device
                                        callback.onResult(ActionResult.parseLocal(result,nameStr));
                                    }

                                });
                            } else if(executeJsonRequest.has("method")) {
                                // send the translated request as a local rpc
                                request.translated = executeJsonRequest;
                                LocalManager.getInstance().sendJsonRpc(
                                        request.device,
                                        request.translated,
                                        new LocalCallback() {
                                            @Override
                                            public void onResult(String result) {
                                                Log.i(logTag, "done results from local: " + result);
                                                // return the response of the device
                                                callback.onResult(ActionResult.parseTranslated(result,nameStr));
                                            }
                                        }
                                );
                            }
                            else{
                                // translation without a local method, use the cloud
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The cloud receives the whole input JSON unchanged, and
                                        // its reply is passed on without parsing.
                                        cloudResult[0] = CloudApi.getInstance().invokeAction(userId, accessKey, json.toString());
                                        Log.i(logTag, "done results from cloud: " + cloudResult[0]);
                                        callback.onResult(cloudResult[0]);
                                    }
                                });
                            }
                        }
                        // device does not support local access
                        else {
                            // cloud request
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    cloudResult[0] = CloudApi.getInstance().invokeAction(userId, accessKey, json.toString());
                                    Log.i(logTag, "done results from cloud: " + cloudResult[0]);
                                    callback.onResult(cloudResult[0]);
                                }
                            });
                        }

                        success = true;
                        break;
                    }
                }

                // device is not on list, refresh the lists and invoke through the cloud
                if (!success) {
                    // Unknown dids wake the refresh thread and still go to the cloud with the
                    // original input.
                    requestSemaphore.release();
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            cloudResult[0] = CloudApi.getInstance().invokeAction(userId, accessKey, json.toString());
                            Log.i(logTag, "done results from cloud: " + cloudResult[0]);
                            callback.onResult(cloudResult[0]);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Parse failures answer INVALID_PARAMETERS; when the match above fails, nothing is
            // sent and the callback is not called.
            e.printStackTrace();
            getPropertiesJsonResult = ResponseMessage.INVALID_PARAMETERS;
            callback.onResult(getPropertiesJsonResult);
        }
    }

    // check network connection
    public boolean isNetworkConnected() {
        // Without a context the check is skipped and the network counts as connected, so
        // refreshAll still tries the cloud.
        if(ConnectionManager.getContext() != null) {
            ConnectivityManager connectivity = (ConnectivityManager) ConnectionManager.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                return false;
            }
        }
        return true;
    }

    // wifi network state callback
    public void onWifiChanged(boolean connected) {
        Log.d(logTag,"wifi connected "+ connected);
        // A reconnect starts a LAN search on the pool and, when an account is set, queues one
        // refresh pass.
        if(connected){
            // connect to
            if(devices != null)
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // send search request
                        LocalManager.getInstance().startSearch("");
                    }
                });

            // immediately refresh device/home/scene list
            if(requestSemaphore != null &&
               !TextUtils.isEmpty(userId) &&
               !TextUtils.isEmpty(accessToken))
                requestSemaphore.release();
        }
        else {
            // Every device is marked non-local, so property, action and scene requests go to the
            // cloud while the flag stays false.
            for (Iterator<HttpDevice> it = devices.iterator(); it.hasNext(); ) {
                HttpDevice e = it.next();
                // no local access without wifi
                e.setLocal(false);
            }
        }
    }

    // send an rpc to a local device
    public void sendRpc(String did, String payload, String response, final ResultCallback callback) {
        // Forwards a raw payload to a cached device on the LAN with no cloud fallback; the
        // response argument is passed to LocalManager unchanged.
        final String rpcJsonResult = ResponseMessage.INVALID_PARAMETERS;

        if (TextUtils.isEmpty(did) ||
            TextUtils.isEmpty(payload)) {
            callback.onResult(rpcJsonResult);
            return;
        }

        boolean hasDevice = false;
        boolean isDeviceLocal = false;
        for (HttpDevice d : devices) {
            // Matching uses the real did and only the first match is tried; only the local flag is
            // checked here, not reachability.
            if (d.getRealDid().equals(did)) {
                hasDevice = true;
                if (d.isLocal()) {
                    isDeviceLocal = true;
                    LocalManager.getInstance().sendRpc(
                            d,
                            payload,
                            response,
                            new LocalCallback() {
                                @Override
                                public void onResult(String result) {
                                    // rpc result
                                    Log.d("LocalManager", "sendRpc with result " + result);
                                    callback.onResult(result);
                                }
                            });

                }
                break;
            }
        }

        // Without a match the answer is DEVICE_NOT_FOUND, a match that is not local answers
        // NOT_LOCAL, and a local one is answered only by the LocalManager callback.
        if (!hasDevice) {
            // device is not on list
            callback.onResult(ResponseMessage.DEVICE_NOT_FOUND);
        } else if (!isDeviceLocal) {
            // no local control option available
            callback.onResult(ResponseMessage.NOT_LOCAL);
        }
    }

    // fetch from the cloud asynchronously
    public void fetchAsync(final String userId, final String accessKey, final ResultCallback callback) {
        // Runs CloudApi.fetch on the pool and hands its reply to the callback on that pool thread,
        // with no credential check.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = CloudApi.getInstance().fetch(userId, accessKey);
                callback.onResult(result);
            }
        });
    }
}
