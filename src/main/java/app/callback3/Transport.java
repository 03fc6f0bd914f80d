package app.callback3;

import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;

import app.callback2.ConnectionCallback;
import wifi.p2p.governor.P2pConfig;

import java.util.HashMap;

/**
 * The base transport contract. ExtendedTransport adds the connection, pairing and trust calls.
 */
public interface Transport {

    int getVersion();

    //获取设备id
    String getDeviceId();

    void setDiscoveryType(AppDiscTypeEnum type);

    //获取本机设备名
    String getDeviceName();

    boolean isConnected();

    //获取本机端口号
    int getPort();

    //获取本机使用模式
    int getMode();

    //获取本地local key
    byte[] getLocalKey();

    /**
     * The map is raw, so key and value types are not checked at compile time.
     */
    String buildRequest(String key, HashMap data);

    ConnectionCallback getSecurityInfo();

    void setCallback(P2pConfig config);

    void requestPairing(EndPoint endPoint);

    /** Told when this side accepts an advanced link whose channel is already connecting (state 2). */
    default void onLocalAccept() {
        app.ble3.Logger2.info("Transport", "onLocalAccept");
    }

    EndPoint getLocalEndPoint();

    //发送数据
    int sendMessage(EndPoint endPoint, String msg, byte[] data);

    public void setChannel(AppSettingRecord record);

    public int registerService(String id, String value);

    void removeEndPoint(EndPoint endPoint);

    void onEndPointLost(EndPoint endPoint);

    void onEndPointFound(EndPoint endPoint);

    void updateCurrSetting(AppSettingRecord record);

    void reset();

    AppSettingRecord getActiveChannel();

    AppSettingRecord getChannel(EndPoint endPoint);

    AppSettingRecord getDefaultChannel();

    AppSettingRecord fetchCurrSetting();

    int getState();

    /**
     * This takes a Link itself, not a Link.Callback.
     */
    void setLinkListener(Link link);

    /** Told once a channel to endPoint is up: the endpoint is marked connected, nothing is torn down. */
    void disconnect(EndPoint endPoint);

    int getFlags();

    void startDiscovery(AppDiscTypeEnum typeEnum,EndPoint endPoint);

    int getStatus();

    /**
     * It works on a slice of data given by offset and length, where sendMessage takes the whole
     * array. It returns bytes rather than an int code.
     */
    public byte[] sendData(EndPoint endPoint, byte[] data,int offset, int length);

}
