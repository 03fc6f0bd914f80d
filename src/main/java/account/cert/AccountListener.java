package account.cert;

import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

/** What AccountTracker answers about the current account. */
public interface AccountListener {
    MiServiceTokenInfo getServiceToken();

    boolean hasAccount();
}
