package com.xiaomi.continuity.channel;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * TCP tunnel settings of a client channel, kept in the options Bundle under
 * CHANNEL_OPTIONAL_TCP_TUNNEL_PROFILE.
 */
public class TcpTunnelProfile {
    private static final String KEY = "CHANNEL_OPTIONAL_TCP_TUNNEL_PROFILE";
    private final Bundle profile;

    public TcpTunnelProfile(@Nullable Bundle optionalValues) {
        this.profile = optionalValues == null ? null : optionalValues.getBundle(KEY);
    }

    public boolean IsValid() {
        return profile != null;
    }

    public void attachTo(Bundle optionalValues) {
        optionalValues.putBundle(KEY, profile);
    }
}
