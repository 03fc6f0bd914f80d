package com.jalvero.lumi;

/**
 * Account information callback.
 *
 */
public interface IAccountInfoCallback {
    
    /**
     * Called when the data service connects or disconnects, and with the current state
     * when registered via {@link AccountManager#setCallback(IAccountInfoCallback)}.
     * 
     * @param connected whether service is connected.
     */
    void onServiceStatusChanged(boolean connected);

    /**
     * 回调2级证书.
     * 
     * @param error 错误代码
     * @param result 2级证书
     */
    void onGetSecondClassCert(int error, String result);
    
    /**
     * 回调3级证书.
     * 
     * @param error 错误代码
     * @param result 3级证书
     */
    void onGetThirdClassCert(int error, String result);
    
    /**
     * 回调器件的DID.
     *
     * @param error 错误代码
     * @param result 设备DID
     */
    void onGetDeviceId(int error, String result);

    /**
     * 回调器件的UID.
     *
     * @param error 错误代码
     * @param result 设备UID
     */
    void onGetUid(int error, String result);

    /**
     * 回调设备连接状态.
     *
     * @param status 连接状态；0表示未连接，1表示已连接
     */
    void onDeviceConnectStatus(int status);

}
