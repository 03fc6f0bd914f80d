/*
 * Contract for sources that feed start events to NfcSession listeners.
 */
package nfc.session;

public interface NfcSessionRegistry
{
    public abstract void addListener(NfcSession nfcsessionmanager);//添加消息监听

    public abstract void start();//注册消息监听
}
