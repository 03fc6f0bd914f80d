/*
 * Carries the Resources and resource id of an XML config, and turns a pull parser positioned in
 * that config into an AppStaticConfig. parseConfig walks events from the current depth and hands
 * every start tag, nested ones included, to parseNode. parseNode accepts only
 * static_mi_connect_service_config elements. The value returned is whatever parseNode gave for the
 * last start tag met.
 */
package app.config.parser;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import app.ble3.Logger2;
import app.config2.AppStaticConfig;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlConfigParser<T> {

    private static final String TAG = "XmlParser";

    /**
     * The static parseConfig does not read these two fields; it works only on the parser it is
     * given.
     */
    @NonNull
    public final Resources resources;

    @IdRes
    public final int resId;

    public XmlConfigParser(@NonNull Resources res, @IdRes int resId) {
        this.resources = res;
        this.resId = resId;
    }

    public static AppStaticConfig parseConfig(XmlResourceParser parser) throws XmlPullParserException, IOException {
        AppStaticConfig servList = null;

        int outerDepth = parser.getDepth();
        // The loop stops at END_DOCUMENT or at an end tag shallower than the depth recorded on
        // entry. Started at the beginning of a document, where the depth is 0, it therefore runs
        // to the end of the document.
        for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT && (type != XmlPullParser.END_TAG || parser.getDepth() >= outerDepth); type = parser.next()) {
            if (type == XmlPullParser.START_TAG) {
                // 以最后一个节点的解析结果为准，无效节点会把结果置空
                servList = parseNode(parser.getName(), Xml.asAttributeSet(parser), parser);
            }
        }
        return servList;
    }

    private static AppStaticConfig parseNode(
            String tagName,
            @NonNull AttributeSet attrs,
            @NonNull XmlResourceParser parser
    ) {
        Logger2.d(TAG, "parseNode enter");
        if (!TextUtils.equals(tagName, "static_mi_connect_service_config")) {
            Log.d(TAG, "Ignoring unknown element tag: " + tagName);
            return null;
        }

        // Int and boolean attributes default to 0 and false when absent, while the four string
        // attributes come back null when absent. The AttributeSet and the parser both read the
        // same current start tag.
        int appId = attrs.getAttributeIntValue(null, "appId", 0);
        boolean residentAdv = attrs.getAttributeBooleanValue(null, "residentAdv", false);
        boolean residentBgScan = attrs.getAttributeBooleanValue(null, "residentBgScan", false);
        boolean residentBtInvite = attrs.getAttributeBooleanValue(null, "residentBtInvite", false);
        boolean bgScanFilterSA = attrs.getAttributeBooleanValue(null, "bgScanFilterSA", false);
        String advDeviceTypes = parser.getAttributeValue(null, "advDeviceTypes");
        String bgScanDeviceTypes = parser.getAttributeValue(null, "bgScanDeviceTypes");
        String mirrorVersion = parser.getAttributeValue(null, "mirrorVersion");
        String advData = parser.getAttributeValue(null, "advData");

        Logger2.i(TAG, "parser result: appid: %d, residentAdv: %b, residentBgScan: %b, residentBtInvite: %b, " +
                "bgScanFilterSA: %b, advDeviceTypes: %s, bgScanDeviceTypes %s, mirrorVersion %s", appId, residentAdv,
                residentBgScan, residentBtInvite, bgScanFilterSA, advDeviceTypes, bgScanDeviceTypes, mirrorVersion);

        // Only bgScanDeviceTypes is required: a null or empty value rejects the whole element,
        // while advDeviceTypes, mirrorVersion and advData may stay null.
        if (TextUtils.isEmpty(bgScanDeviceTypes)) {
            Logger2.d(TAG, "parseNode: packageName or bgScanDeviceTypes is null");
            return null;
        }

        return new AppStaticConfig(
                appId,
                residentAdv,
                residentBgScan,
                residentBtInvite,
                bgScanFilterSA,
                advDeviceTypes,
                bgScanDeviceTypes,
                mirrorVersion,
                advData);
    }
}
