/*
 * Runs the CoAP server that peers connect to and turns their requests into calls on attribute
 * listeners registered locally. The first startServer call builds the server and its read and find
 * resources; the started flag and a latch make concurrent callers wait for that. addEndpoint calls
 * startServer, binds a UDP endpoint on the first free port out of five tries, and caches the
 * listener and governor in CoapStorage under that port. addService publishes a write and a set
 * resource for each stored attribute. handleRequest looks up attributes in the shared CoapStorage
 * maps, then returns a JSON body, invokes the listener, or updates the subscriber lists.
 */
package coap;

import android.util.Base64;

import app.config.CoapConfig;
import app.ble3.Logger2;
import app.coap.resource.FindResource;
import app.coap.resource.ReadResource;
import app.coap.resource.SetResource;
import app.coap.resource.WriteResource;

import com.xiaomi.mi_connect_service.AttrListener;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.BaseGovernor;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.bonjour.BonjourService;
import com.xiaomi.mi_connect_service.coap.CoapHelper.GovernorMethod;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.californium.core.CoapServer;
import org.eclipse.californium.core.network.CoapEndpoint;
import org.eclipse.californium.core.network.Endpoint;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要用于对端连接进来的时的服务端
 */
public final class CoapResponder {
  private static final String TAG = "CoapResponder";

  /**
   * Guards the server's endpoint collection, which addEndpoint fills and stopServer clears.
   */
  public final Object lock = new Object();
  public boolean running = false;
  /**
   * Set from the argument of each startServer call that wins the started flag; addEndpoint passes
   * its start port here.
   */
  public int userId = 0;
  /** Offset from 56666 of the port the last addEndpoint bound. */
  public int portOffset = 0;
  public CoapServer coapServer = null;
  /**
   * Flips from false to true on start and back on stop, so only one caller performs each
   * transition.
   */
  public final AtomicBoolean started = new AtomicBoolean(false);
  /**
   * Counted down by the first start only. A latch never resets, so after a stop and restart,
   * losing callers no longer wait.
   */
  public final CountDownLatch initLatch = new CountDownLatch(1);

  /**
   * Holder idiom: INSTANCE is built when Holder is first used, and class initialisation runs once
   * and thread-safely.
   */
  public static final class Holder {
    public static final CoapResponder INSTANCE = new CoapResponder();
  }

  /**
   * Start Res uri binder server
   */
  public void startServer(final int userId) {
    // The winning caller builds the server; every other caller takes the else branch and waits on
    // the latch.
    if (started.compareAndSet(false, true)) {
      Logger2.info(TAG, "Start Coap server enter, user id %d", userId);
      if (coapServer == null) {
        coapServer = new CoapServer(CoapConfig.networkConfig);
      }
      this.userId = userId;
      ReadResource root = new ReadResource("gatt-characteristics-value");
      FindResource find = new FindResource("gatt-characteristics");
      coapServer.add(root, find);
      running = true;
      // Released only after the resources are added, so waiting callers see a server that has its
      // resources.
      initLatch.countDown();
      Logger2.info(TAG, "Start Coap server exit");
    } else {
      try {
        // Waits at most 30 seconds. On timeout or interrupt it only logs, and the caller carries
        // on whether or not the server is ready.
        if (!initLatch.await(30000, TimeUnit.MILLISECONDS)) {
          Logger2.error(TAG, "Wait server init time out");
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
        Logger2.error(TAG, "Init COAP server fail");
      }
    }
  }

  public void stopServer() {
    // Only the caller that flips started back to false tears the server down.
    if (started.compareAndSet(true, false)) {
      Logger2.info(TAG, "Stop Coap Server begin");
      running = false;
      // The empty block only waits until any thread holding the server's monitor releases it.
      synchronized (coapServer) {
      }
      try {
        // A failure in destroy is logged, and the endpoint list is still cleared afterwards.
        coapServer.destroy();
      } catch (Exception e) {
        Logger2.error(TAG, "an exception has been threw in destroy coap server");
        e.printStackTrace();
      }
      synchronized (lock) {
        // Done under lock, so it cannot interleave with addEndpoint adding an endpoint.
        coapServer.getEndpoints().clear();
      }
      Logger2.info(TAG, "Stop Coap Server end");
    } else {
      Logger2.warn(TAG, "Stop Coap Server, skip as already stopped");
    }
  }

  /**
   * For each attribute in sessions, adds a write resource and a set resource and records the write
   * name. For typeCode 7, these are gatt-characteristics-7-value and gatt-characteristics-7.
   * coapServer must already exist, so startServer has to run first.
   */
  public void addService() {
    Logger2.debug(TAG, "addService");
    for (Object value : CoapStorage.StorageHolder.instance.sessions.values()) {
      ConnectionInfo2 attribute = (ConnectionInfo2) value;
      Logger2.verbose(TAG, "add Attribute %s Service", attribute.uuid);
      String name = "gatt-characteristics-" + attribute.typeCode + "-value";
      WriteResource writeRes = new WriteResource(name);
      SetResource setRes = new SetResource("gatt-characteristics-" + attribute.typeCode);
      coapServer.add(writeRes, setRes);
      CoapStorage.StorageHolder.instance.addNamedResource(name);
    }
  }

  /**
   * Returns null on a wrong argument count, an unknown attribute or a missing callback context. An
   * empty array means success with no body. Parameter order per method: READ takes uuid and
   * address; WRITE and NOTIFY take address, port and handle; SET and UNSET take address and
   * handle; FIND takes uuid.
   */
  public static byte[] handleRequest(GovernorMethod method, byte[] payload, int userId,
                                     String... requestParams) {
    Logger2.debug(TAG, "handleRequest: method = %s", method);
    // argNum on each method guards the fixed index reads in the cases below.
    if (requestParams.length != method.argNum) {
      Logger2.error(TAG, "Invalid argument number %d, required %d", requestParams.length, method.argNum);
      return null;
    }
    switch (method) {
      case READ: {
        // A malformed uuid throws IllegalArgumentException here, outside the try below.
        UUID uuid = UUID.fromString(requestParams[0]);
        String address = requestParams[1];
        CoapStorage storage = CoapStorage.StorageHolder.instance;
        Logger2.verbose("CoapStorage", "%s handleReadAttributeRequest: %s", uuid, address);
        ConnectionInfo2 attribute = (ConnectionInfo2) storage.sessions.get(uuid);
        byte[] result = null;
        if (attribute == null) {
          Logger2.error("CoapStorage", "Attribute %s not in local storage", uuid);
        } else {
          try {
            CoapStorage.CallbackContext callbackContext = storage.deriveCallbackContext(uuid, userId);
            if (callbackContext == null) {
              Logger2.error("CoapStorage", "callbackContext == null!!!");
            } else {
              ConnectionInfo2 requested = callbackContext.attribute;
              BonjourService service = new BonjourService();
              service.ip = address;
              EndPoint endPoint = callbackContext.endPoint;
              // The listener learns the requester's address through the bonjourService set on the
              // context's endpoint.
              endPoint.bonjourService = service;
              ((EndPointGovernor.AttributeListener) callbackContext.callback).onRead(requested, endPoint);
              requested.getPayload();
              // The fields come from the stored attribute, but the value is the payload the
              // listener filled in. For typeCode 3, the body is self /gatt/characteristics/3,
              // handle 3 and the Base64 of that payload.
              JSONObject object = new JSONObject();
              object.put("self", "/gatt/characteristics/" + attribute.typeCode);
              object.put("handle", attribute.typeCode);
              object.put("value", Base64.encodeToString(requested.getPayload(), Base64.DEFAULT));
              Logger2.debug("CoapStorage", new String(attribute.getPayload()));
              result = object.toString().getBytes();
            }
          } catch (Exception e) {
            Logger2.errorWithThrowable("CoapStorage", "Invalid json format", e);
          }
        }
        return result;
      }
      case WRITE: {
        String address = requestParams[0];
        // A non-numeric port or handle throws NumberFormatException, which is not caught here.
        int port = Integer.parseInt(requestParams[1]);
        int handle = Integer.parseInt(requestParams[2]);
        CoapStorage storage = CoapStorage.StorageHolder.instance;
        Logger2.verbose("CoapStorage", "handleWriteAttributeRequest: %s:%d", address, port);
        // Scans sessions for the handle. A nonzero onRequest result does not end the scan, so
        // another session with the same handle can still take the write; if none accepts, the
        // result is null.
        for (Object item : storage.sessions.entrySet()) {
          ConnectionInfo2 value = (ConnectionInfo2) ((Map.Entry) item).getValue();
          if (value.typeCode != handle) {
            continue;
          }
          CoapStorage.CallbackContext callbackContext = storage.deriveCallbackContext(value.uuid, userId);
          if (callbackContext == null) {
            Logger2.error("CoapStorage", "callbackContext == null!!!");
            return null;
          }
          ConnectionInfo2 target = callbackContext.attribute;
          target.setPayload(payload);
          BonjourService service = new BonjourService();
          service.ip = address;
          service.port = port;
          EndPoint endPoint = callbackContext.endPoint;
          endPoint.bonjourService = service;
          // Only a return of 0 from onRequest counts as success.
          if (((EndPointGovernor.AttributeListener) callbackContext.callback).onRequest(target, endPoint) == 0) {
            Logger2.debug("CoapStorage", "write Successful");
            return new byte[0];
          }
        }
        Logger2.verbose("CoapStorage", "%s: Cannot find attribute %d", address, handle);
        return null;
      }
      case NOTIFY: {
        String address = requestParams[0];
        int port = Integer.parseInt(requestParams[1]);
        int handle = Integer.parseInt(requestParams[2]);
        CoapStorage storage = CoapStorage.StorageHolder.instance;
        Logger2.verbose("CoapStorage", "handleNotifyAttributeRequest: %s:%d", address, port);
        // Matches endpoints by IP only, then takes the first attribute in that endpoint's list
        // with the handle. The first match is notified and answered with success, whatever the
        // listener does.
        for (Object item : storage.endpoints.entrySet()) {
          Map.Entry entry = (Map.Entry) item;
          // Each stored endpoint needs a bonjourService with an ip, or this line throws.
          if (!((EndPoint) entry.getKey()).bonjourService.ip.equals(address)) {
            continue;
          }
          ConnectionInfo2 found = null;
          for (Object attributeItem : (List) entry.getValue()) {
            ConnectionInfo2 candidate = (ConnectionInfo2) attributeItem;
            if (candidate.typeCode == handle) {
              found = candidate;
              break;
            }
          }
          if (found == null) {
            continue;
          }
          CoapStorage.CallbackContext callbackContext = storage.deriveCallbackContext(found.uuid, userId);
          if (callbackContext == null) {
            Logger2.error("CoapStorage", "callbackContext == null!!!");
            return null;
          }
          ConnectionInfo2 target = callbackContext.attribute;
          target.setPayload(payload);
          BonjourService service = new BonjourService();
          service.ip = address;
          service.port = port;
          EndPoint endPoint = callbackContext.endPoint;
          endPoint.bonjourService = service;
          ((EndPointGovernor.AttributeListener) callbackContext.callback).onNotification(target, endPoint);
          return new byte[0];
        }
        Logger2.verbose("CoapStorage", "%s: Cannot find attribute %d", address, handle);
        return null;
      }
      case SET: {
        String address = requestParams[0];
        int handle = Integer.parseInt(requestParams[1]);
        CoapStorage storage = CoapStorage.StorageHolder.instance;
        Logger2.verbose("CoapStorage", "handleSetNotifyAttributeRequest: %s:%d", address, handle);
        UUID uuid = null;
        // Takes the first session whose typeCode equals the handle; with duplicate handles, only
        // that one is subscribed.
        for (Object item : storage.sessions.entrySet()) {
          Map.Entry entry = (Map.Entry) item;
          if (((ConnectionInfo2) entry.getValue()).typeCode == handle) {
            uuid = (UUID) entry.getKey();
            break;
          }
        }
        if (uuid == null) {
          Logger2.error("CoapStorage", "Attribute handle %d not in local storage.", handle);
          return null;
        }
        ConcurrentHashMap subscribers = storage.listeners;
        List list = (List) subscribers.get(uuid);
        // Adds the address even if it is already listed, so repeating SET adds it twice.
        if (list != null) {
          list.add(address);
        } else {
          LinkedList<String> newList = new LinkedList<>();
          newList.add(address);
          subscribers.put(uuid, newList);
        }
        return new byte[0];
      }
      case UNSET: {
        String address = requestParams[0];
        int handle = Integer.parseInt(requestParams[1]);
        CoapStorage storage = CoapStorage.StorageHolder.instance;
        UUID uuid = null;
        for (Object item : storage.sessions.entrySet()) {
          Map.Entry entry = (Map.Entry) item;
          if (((ConnectionInfo2) entry.getValue()).typeCode == handle) {
            uuid = (UUID) entry.getKey();
            break;
          }
        }
        if (uuid == null) {
          Logger2.error("CoapStorage", "Attribute handle %d not in local storage.", handle);
          return null;
        }
        List list = (List) storage.listeners.get(uuid);
        if (list != null) {
          // List.remove(Object) drops only the first occurrence, so one UNSET undoes one SET.
          list.remove(address);
        }
        return new byte[0];
      }
      case FIND: {
        UUID uuid = UUID.fromString(requestParams[0]);
        CoapStorage storage = CoapStorage.StorageHolder.instance;
        Logger2.debug("CoapStorage", "handleFindAttributeRequest: %s", uuid);
        ConnectionInfo2 attribute = (ConnectionInfo2) storage.sessions.get(uuid);
        byte[] result;
        // Unlike READ, an unknown uuid or a JSON failure returns an empty array rather than null.
        if (attribute == null) {
          Logger2.error("CoapStorage", "Attribute %s not in local storage", uuid);
          result = new byte[0];
        } else {
          try {
            JSONObject object = new JSONObject();
            object.put("self", "/gatt/characteristics/" + attribute.typeCode);
            object.put("handle", attribute.typeCode);
            object.put("uuid", uuid);
            // The properties field carries the attribute's subCode.
            object.put("properties", attribute.subCode);
            result = object.toString().getBytes();
          } catch (JSONException e) {
            e.printStackTrace();
            Logger2.error("CoapStorage", "Invalid json format");
            result = new byte[0];
          }
        }
        return result;
      }
      default:
        return null;
    }
  }

  /**
   * Returns the bound port, or -1 after five failed binds. It tries startPort through startPort+4,
   * so starting from 56666 it can end on 56670. The context entry is cached even on failure, under
   * the key "-1".
   */
  public int addEndpoint(final int startPort, AttrListener callback, BaseGovernor governor) {
    Logger2.info(TAG, "addEndpoint enter port %d", startPort);
    // The server (and its coapServer) is set up by the first endpoint added; later calls find it
    // started.
    startServer(startPort);
    CoapEndpoint serverPoint = null;
    int port = 0;
    int retryCount = 0;
    int MAX_RETRY_COUNT = 5;
    while (retryCount < MAX_RETRY_COUNT) {
      port = startPort + retryCount;
      Logger2.debug(TAG, "try to start endpoint on port %d", port);
      // Called before networkConfig is read; its return value is unused.
      CoapConfig.getInstance();
      CoapEndpoint.Builder builder = new CoapEndpoint.Builder();
      builder.setConfiguration(CoapConfig.networkConfig);
      builder.setInetSocketAddress(new InetSocketAddress(port));
      serverPoint = builder.build();
      try {
        // start throws IOException when the port is taken; the loop then moves to the next port.
        serverPoint.start();
        break;
      } catch (IOException e) {
        Logger2.error(TAG, "addEndpoint error " + e.toString());
        Logger2.error(TAG, "Port %d is occupied", port);
        retryCount++;
      }
    }
    // retryCount reaches 5 only when all five start attempts threw.
    if (retryCount == MAX_RETRY_COUNT) {
      Logger2.error(TAG, "Reach max retry count %d", MAX_RETRY_COUNT);
      port = -1;
    } else {
      synchronized (lock) {
        CoapServer server = coapServer;
        // Routes the new endpoint's incoming messages to the server's resources. The lock keeps
        // this from racing with stopServer clearing the list.
        serverPoint.setMessageDeliverer(server.getMessageDeliverer());
        server.getEndpoints().add(serverPoint);
        for (Object item : coapServer.getEndpoints()) {
          Endpoint p = (Endpoint) item;
          Logger2.debug(TAG, "endpoints " + p.getAddress() + " started: " + p.isStarted());
        }
      }
      // For example, binding 56668 gives portOffset 2.
      portOffset = port - 56666;
      Logger2.info(TAG, "addEndpoint exit port %d", port);
    }

    CoapStorage storage = CoapStorage.StorageHolder.instance;
    final CoapStorage.ContextEntry entry = new CoapStorage.ContextEntry();
    entry.callback = callback;
    entry.governor = governor;
    Logger2.debug("CoapStorage", "add port cache:port = " + port);
    // Keyed by the port in decimal text, for example "56666".
    storage.contextCache.put(String.valueOf(port), entry);
    return port;
  }
}
