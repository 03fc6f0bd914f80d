/*
 * Sends single CoAP GET and PUT requests to a peer whose address comes from the endpoint's Bonjour
 * service, and waits for the reply. Each request first checks the endpoint and the IPv4 host, then
 * builds a URI from host, port, one resource path segment and query parameters. It configures and
 * fires the shared client from CoapConfig while holding a lock, and blocks on a CoapFuture outside
 * it. isResponseOk judges each reply against a list of accepted codes. findAttribute uses the GET
 * path to fill an attribute from a JSON reply.
 */
package coap;

import app.ble3.Logger2;
import app.ble3.NetCommonApi;
import app.config.CoapConfig;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.bonjour.BonjourService;

import org.eclipse.californium.core.CoapClient;
import org.eclipse.californium.core.CoapResponse;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.MediaTypeRegistry;
import org.eclipse.californium.core.coap.Request;
import org.json.JSONException;
import org.json.JSONObject;

public final class CoapSender
{

    /**
     * Requires a non-null endpoint with a Bonjour service whose ip is set and is not 0.0.0.0. Each
     * failure logs its own reason and returns false. Both senders call this before reading
     * endPoint.bonjourService.ip, which would throw on a null service.
     */
    public static boolean isEndpointValid(EndPoint endPoint)
    {
        if (endPoint == null)
        {
            Logger2.error(TAG, "Endpoint is null");
            return false;
        }
        BonjourService bonjourService = endPoint.bonjourService;
        if (bonjourService == null)
        {
            Logger2.error(TAG, "Bonjour Service is null");
            return false;
        }
        String ip = bonjourService.ip;
        if (ip == null || ip.equals("0.0.0.0"))
        {
            Logger2.error(TAG, "Error host %s", ip);
            return false;
        }
        return true;
    }

    /**
     * Holder class: the JVM builds the single instance once, and thread-safely, when SenderHolder
     * is first used.
     */
    public static final class SenderHolder
    {
        public static final CoapSender instance = new CoapSender();
    }

    private static final String TAG = "CoAPSender";

    /**
     * 判断结果是否成功
     *
     * @param successCodes 指定哪些结果码为"成功", 结果码应该都为2.xx的
     */
    public static boolean isResponseOk(CoapResponse wrapper, CoAP.ResponseCode... successCodes)
    {
        if (wrapper == null)
        {
            Logger2.error(TAG, "unsuccessful request");
            return false;
        }
        // A reply succeeds only when its code equals one of successCodes, so with no codes given
        // every reply fails. GET passes only CONTENT; PUT passes CONTENT or CHANGED.
        for (CoAP.ResponseCode success : successCodes)
        {
            if (success.equals(wrapper.getCode()))
            {
                return true;
            }
        }
        Logger2.error(TAG, "Response code %s not match", wrapper.getCode().value);
        return false;
    }

    public final boolean findAttribute(ConnectionInfo2 attribute, EndPoint endPoint)
    {
        Logger2.debug(TAG, "findAttribute: " + attribute.uuid);
        // The duration is logged only for a request that got a response; the empty-response path
        // returns before reaching the log.
        long timeStart = System.currentTimeMillis();
        String response = sendGetRequest(attribute, endPoint, "gatt-characteristics");
        boolean result = false;
        if (response == null)
        {
            Logger2.error(TAG, "empty response");
            return false;
        }
        else
        {
            try
            {
                JSONObject json = new JSONObject(response);
                // The JSON property properties goes into subCode and handle goes into typeCode. A
                // missing key or non-JSON text throws JSONException and returns false. If only
                // handle is missing, subCode has already been written.
                attribute.subCode = json.getInt("properties");
                attribute.typeCode = json.getInt("handle");
                result = true;
            }
            catch (JSONException ex)
            {
                Logger2.error(TAG, "Incorrect response format");
                ex.printStackTrace();
                result = false;
            }
        }
        Logger2.info(TAG, "Find took %d milliseconds", System.currentTimeMillis() - timeStart);
        return result;
    }

    /**
     * 仅仅发送Get请求, 与coap服务器交互部分代码
     *
     * @param resourceName coap服务器中的资源
     */
    public final String sendGetRequest(ConnectionInfo2 attribute, EndPoint endPoint,
                                  String resourceName)
    {
        final String uri;

        if (!isEndpointValid(endPoint))
        {
            Logger2.error(TAG, "Invalid Endpoint");
            return null;
        }
        String host = endPoint.bonjourService.ip;

        if (!NetCommonApi.isValidIpv4(host))
        {
            Logger2.error(TAG, "Invalid host");
            Logger2.info(TAG, "host is %s", host);
            return null;
        }
        int port = endPoint.bonjourService.port;

        // The attribute's uuid is sent as the only query parameter, in the form
        // uuid=<attribute.uuid>.
        String[] queryParam = new String[]{
                "uuid=" + attribute.uuid
        };

        CoapUri coapUri = new CoapUri();
        coapUri.host = host;
        coapUri.port = Integer.toString(port);
        coapUri.pathSegments = new String[]{resourceName};
        coapUri.queryParams = queryParam;
        uri = coapUri.toUriString();
        CoapFuture future;

        // The shared client is given a URI and then sent. Holding this lock keeps another call
        // from changing the URI between those two steps. The wait on the future happens after the
        // lock is released.
        synchronized (this)
        {
            future = new CoapFuture();
            try {
                // send get request
                CoapConfig.getInstance();
                CoapClient client = CoapConfig.getClient();
                client.setURI(uri);
                client.get(new CoapFutureListener(future));
            } catch (IllegalArgumentException e) {
                Logger2.error(TAG, "Encounter error %s", e.getMessage());
                // A rejected URI means no request went out, so the future is cancelled before the
                // wait below.
                future.cancel();
            }
        }

        // waiting response
        CoapResponse responseWrapper = future.get();
        // Only CONTENT counts as success here. Any other code, or a null reply, returns null,
        // which findAttribute reports as an empty response.
        if (!isResponseOk(responseWrapper, CoAP.ResponseCode.CONTENT))
        {
            Logger2.error(TAG, "unsuccessful request");
            return null;
        }
        Logger2.info(TAG, responseWrapper.getResponseText());
        return responseWrapper.getResponseText();
    }

    public final String sendPutRequest(ConnectionInfo2 attribute, EndPoint endPoint,
                                  String resourceName, byte[] content, String... queryParam)
    {
        final String uri;
        if (!isEndpointValid(endPoint))
        {
            Logger2.error(TAG, "Invalid Endpoint");
            return null;
        }
        String host;
        host = endPoint.bonjourService.ip;

        if (!NetCommonApi.isValidIpv4(host))
        {
            Logger2.error(TAG, "Invalid host");
            Logger2.info(TAG, "host is %s", host);
            return null;
        }

        int port = endPoint.bonjourService.port;

        CoapUri coapUri = new CoapUri();
        coapUri.host = host;
        coapUri.port = Integer.toString(port);
        coapUri.pathSegments = new String[]{resourceName};
        coapUri.queryParams = queryParam;

        uri = coapUri.toUriString();
        Logger2.info(TAG, "The uri is %s", uri);
        CoapFuture future;
        synchronized (this)
        {
            future = new CoapFuture();
            try
            {
                // send put request
                CoapConfig.getInstance();
                CoapClient client = CoapConfig.getClient();
                client.setURI(uri);
                // The content bytes are sent with MediaTypeRegistry.UNDEFINED as the media type.
                client.put(new CoapFutureAdapter(future), content, MediaTypeRegistry.UNDEFINED);
            }
            catch (IllegalArgumentException e)
            {
                Logger2.error(TAG, "Encounter error %s", e.getMessage());
                future.cancel();
            }
        }

        // waiting response
        CoapResponse responseWrapper = future.get();
        // On success this returns an empty string instead of the reply text, so callers can tell
        // success from failure only by null.
        if (!isResponseOk(responseWrapper, CoAP.ResponseCode.CONTENT, CoAP.ResponseCode.CHANGED))
        {
            Logger2.error(TAG, "unsuccessful request");
            return null;
        }
        return "";
    }


}
