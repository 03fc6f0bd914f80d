package com.lanvirel.common.device.urn;

import android.os.Parcelable;

/**
 * A spec type name ("urn:..."); JsonType and its versions are its forms.
 */
public abstract class UrnType implements Parcelable {
}
