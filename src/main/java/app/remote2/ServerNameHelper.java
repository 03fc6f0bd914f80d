/*
 * Tracks the display name for a remote endpoint, keyed by a three-byte id hash, and decides which
 * name to report, storing names through PrefsStorage. nameFounded is the entry point. When b is
 * true the name is reported and stored; otherwise it is matched against the last or stored name
 * and may be reported with a trailing "..". A null name falls back to storage. loadNameByHash
 * caches one hash and name pair, and a new save clears that cache. reportName replaces
 * nameToReport only on a text change, which is what nameFounded's return value compares.
 */
package app.remote2;

import android.content.Context;

import com.xiaomi.mi_connect_service.MyApplication;

import java.util.Arrays;

import app.ble3.ByteUtils;
import app.ble3.Logger2;
import app.ble3.PrefsStorage;

public final class ServerNameHelper {

    public volatile String lastName;
    public volatile String name;
    public volatile byte[] idHash;
    public volatile String savedName;
    public NameReport nameToReport;

    /**
     * Marks a name as shortened, for example Kitchen becomes Kitchen..
     */
    public static String abbreviate(final String string) {
        return string + "..";
    }

    public static final class NameReport {

        public final String name;

        public NameReport(final String name) {
            this.name = name;
        }
    }

    // Reads the stored name for an id hash; the last lookup is cached until the hash changes.
    public String loadNameByHash(final byte[] byteArray) {
        if (java.util.Arrays.equals(byteArray, idHash)) {
            return name;
        }
        // The hash bytes become a String in the platform charset to form the storage key. Cloning
        // keeps later changes to the caller's array out of the cache.
        name = (String) PrefsStorage.SingletonHolder.instance
            .getSerialObject(MyApplication.getContext(), "endPoint_name_saving", "endpoint_name.db",
                new String(byteArray));
        idHash = byteArray.clone();
        return name;
    }

    // Returns whether the name to report has changed.
    public boolean nameFounded(final String string, final boolean b, final byte[] byteArray) {
        // Hashes shorter than three bytes are rejected. Others pass through
        // ByteUtils.ensureThreeBytes before use as a key.
        if (byteArray == null || byteArray.length < 3) {
            Logger2.warn("ServerNameHelper", "nameFounded idhash error");
            return false;
        } else {
            final byte[] ensureThreeBytes = ByteUtils.ensureThreeBytes(byteArray);
            Logger2.info("ServerNameHelper", "nameFounded: idhash: " + java.util.Arrays.toString(ensureThreeBytes));
            // Holds the name reported before this call, compared at the end to compute the return
            // value.
            final String nameToReportString = this.nameToReport.name;
            if (string == null) {
                Logger2.warn("ServerNameHelper", "nameFounded name is null");
                String abbreviate = this.loadNameByHash(ensureThreeBytes);
                String emptyStr = "";
                // With nothing stored, an empty string is reported.
                if (abbreviate == null) {
                    abbreviate = emptyStr;
                }
                this.reportName(abbreviate);
                this.lastName = abbreviate;
                return !abbreviate.equals(nameToReportString);

            }
            if (b) {
                this.reportName(string);
                // The write is skipped when this name was the last one saved. After a write,
                // idHash is cleared so the next loadNameByHash reads the new value.
                if (string.equals(this.savedName)) {
                    Logger2.verbose("ServerNameHelper", "name : %s already cached,abort", string);
                } else {
                    PrefsStorage.SingletonHolder.instance.saveSerialObject(MyApplication.getContext(), "endPoint_name_saving", "endpoint_name.db", new String(ensureThreeBytes), string);
                    this.savedName = string;
                    this.idHash = null;
                }
                this.lastName = string;
            } else {
                // The incoming name is compared with lastName, or with the stored name when
                // lastName is null. Example: known name Living Room and incoming Living, a prefix,
                // so Living Room is reported. Incoming Kitchen is shorter but not a prefix, so
                // Kitchen.. is reported. An equal-length or longer name is reported with the two
                // dots added.
                String abbreviate = this.lastName;
                if (abbreviate == null) {
                    abbreviate = this.loadNameByHash(ensureThreeBytes);
                }
                if (abbreviate == null) {
                    this.reportName(abbreviate(string));
                } else {
                    if (string.length() > abbreviate.length()) {
                        this.reportName(abbreviate(string));
                    }
                    if (string.length() < abbreviate.length()) {
                        if (abbreviate.subSequence(0, string.length()).equals(string)) {
                            this.reportName(abbreviate);
                            this.lastName = abbreviate;
                        } else {
                            this.reportName(abbreviate(string));
                        }
                    }
                    if (string.length() == abbreviate.length()) {
                        this.reportName(abbreviate(string));
                    }
                }
            }
            // True when reportName replaced the name during this call.
            return !this.nameToReport.name.equals(nameToReportString);
        }
    }

    public void reportName(final String string) {
        Logger2.info("ServerNameHelper", "updateNameToReport " + string);
        // Equal text keeps the existing NameReport object.
        if (!string.equals(this.nameToReport.name)) {
            this.nameToReport = new NameReport(string);
        }
    }
}
