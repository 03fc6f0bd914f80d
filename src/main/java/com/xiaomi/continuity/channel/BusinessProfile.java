package com.xiaomi.continuity.channel;

import android.os.Bundle;

/** A business's link wishes, handed to the medium suggester inside a profile bundle. */
public class BusinessProfile {
    public enum LinkChoice {
        P2P_ONLY
    }

    private final String mName;
    private LinkChoice mLinkChoice;

    public BusinessProfile(String name) {
        mName = name;
    }

    public void setLinkChoice(LinkChoice linkChoice) {
        mLinkChoice = linkChoice;
    }

    /** Puts this profile into bundle under key. */
    public void attachTo(Bundle bundle, String key) {
        Bundle profile = new Bundle();
        profile.putString("name", mName);
        if (mLinkChoice != null) {
            profile.putString("link_choice", mLinkChoice.name());
        }
        bundle.putBundle(key, profile);
    }
}
