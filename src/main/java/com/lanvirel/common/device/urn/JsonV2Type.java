/*
 * Holds a device URN split into parts, rebuilds it, and moves it across Android parcels. parse
 * takes a token array already split by colons and fills domain, type, name and UUID, plus vendor
 * and version when those tokens exist. toString joins the fields back with colons, leaving out an
 * empty vendor or version. writeToParcel and the Parcel constructor use one fixed field order,
 * storing the type as its enum ordinal, or -1 when it is null.
 */
package com.lanvirel.common.device.urn;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

public class JsonV2Type extends JsonType {

    private String mDomain;
    private Type mType;
    private String mName;
    private String mUUID;
    private String mVendor;
    private String mVersion;


    public JsonV2Type() {}

    public JsonV2Type(JsonV2Type v) {
        this.mDomain = v.getDomain();
        this.mType = v.getType();
        this.mName = v.getName();
        this.mUUID = v.getUUID();
        this.mVendor = v.getVendor();
        this.mVersion = v.getVersion();
    }

    /**
     * Expects token[0] "urn", then domain, type text, name, UUID, and optionally vendor and
     * version; once the urn check passes, an array with fewer than five entries throws
     * ArrayIndexOutOfBoundsException.
     */
    public static JsonV2Type parse(String[] token) {
        // token[0] - urn
        if ("urn".equals(token[0]) == false) {
            Log.e("JsonV2Type", "type must start with urn, couldn't be " + token[0]);
            return null;
        }

        // A null from Type.parse makes the whole parse return null, so callers must check the
        // result.
        Type type = Type.parse(token[2]);
        if (type == null) {
            return null;
        }

        JsonV2Type out = new JsonV2Type();

        out.mDomain = token[1];
        out.mType = type;
        out.mName = token[3];
        out.mUUID = token[4];

        // optional vendor and version parts
        if (token.length >= 6) {
            // Only the first letter is raised and every hyphen is removed, so "smart-home" becomes
            // "Smarthome" and toString will not give back the original token.
            out.mVendor = toUpperCaseFirstOne(token[5]).replace("-", "");
        }
        if (token.length >= 7) {
            out.mVersion = token[6];
        }
        return out;
    }

    /**
     * An empty string throws StringIndexOutOfBoundsException from charAt(0); "abc" gives "Abc",
     * and "Abc" is returned unchanged.
     */
    public static String toUpperCaseFirstOne(String s) {

        if(Character.isUpperCase(s.charAt(0))) {
            return s;
        }

        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public String getDomain() {
        return this.mDomain;
    }

    public Type getType() {
        return this.mType;
    }

    public String getName() {
        return this.mName;
    }

    public String getUUID() {
        return this.mUUID;
    }

    public String getVendor() {
        return this.mVendor;
    }

    public String getVersion() {
        return this.mVersion;
    }


    @Deprecated
    public String getClassType() {
        return "";
    }

    @Deprecated
    public String getSubType() {
        // Returns the name field, which now plays the old subtype role.
        return this.mName;
    }

    public void setDomain(String domain) {
        this.mDomain = domain;
    }

    public void setType(Type type) {
        this.mType = type;
    }

    public void setName(String name) {
        this.mName = name;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // Produces "urn:domain:type:name:uuid", with ":vendor" and ":version" added only when
        // non-empty; a null mType throws NullPointerException here.
        builder.append("urn");
        builder.append(":").append(mDomain);
        // mandatory fields.
        builder.append(":").append(mType.toString());
        builder.append(":").append(mName);
        builder.append(":").append(mUUID);
        if (!TextUtils.isEmpty(mVendor)) { // this is optional
            builder.append(":").append(mVendor);
        }
        if (!TextUtils.isEmpty(mVersion)) { // this is optional
            builder.append(":").append(mVersion);
        }
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDomain);
        // The Parcel constructor reads fields in this same order; reordering either side, or the
        // enum constants, breaks decoding.
        dest.writeInt((mType == null) ? -1 : mType.ordinal());
        dest.writeString(mName);

        dest.writeString(mUUID);
        dest.writeString(mVendor);
        dest.writeString(mVersion);

    }

    public JsonV2Type(Parcel in) {
        mDomain = in.readString();
        int tmpType = in.readInt();
        mType = (tmpType == -1) ? null : Type.values()[tmpType];
        mName = in.readString();

        mUUID = in.readString();
        mVendor = in.readString();
        mVersion = in.readString();
    }

    public static final Parcelable.Creator<JsonV2Type> CREATOR = new Parcelable.Creator() {
        public JsonV2Type createFromParcel(Parcel in) {
            return new JsonV2Type(in);
        }
        public JsonV2Type[] newArray(int size) {
            return new JsonV2Type[size];
        }
    };
}
