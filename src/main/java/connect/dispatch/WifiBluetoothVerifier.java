package connect.dispatch;

import java.util.concurrent.TimeUnit;

public final class WifiBluetoothVerifier {

    public static final long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(10);
    public WhitelistWriteCallback callback;
    public Object lock;
    public boolean verified;

}
