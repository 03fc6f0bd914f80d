/*
 * Reads a compiled XML resource with a pull parser and turns each element under a named root into
 * an object through the subclass's parseNode, keeping non-null results in document order. parse()
 * opens the resource, beginDocument checks that the first element is the expected root, and the
 * private parse walks the root's contents until its closing tag. Any exception while reading is
 * logged, and parse() then returns an empty list instead of throwing.
 */
package com.xiaomi.continuity.util;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.util.Xml;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.ixleria.wifi.aware.HeartbeatComponentRegistrar;
import com.xiaomi.continuity.netbus.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlResourceParser<T> {
    protected  static final String TAG = "NetworkingService.XmlParser";
    @IdRes protected final int mResourceId;
    @NonNull
    protected final Resources mSourceRes;
    @NonNull
    protected final String mRootTag;

    public XmlResourceParser(
            @NonNull String rootTag,
            @NonNull Resources sourceRes,
            @IdRes int resourceId) {
        mRootTag = rootTag;
        mSourceRes = sourceRes;
        mResourceId = resourceId;
    }

    /**
     * Skips everything before the first start tag; reaching the end of the document first, or
     * finding a root with another name, throws.
     */
    private static void beginDocument(XmlPullParser parser, String firstElementName) throws XmlPullParserException, IOException {
        int type;
        while (true) {
            type = parser.next();
            if (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT)
                continue;
            break;
        }
        if (type != XmlPullParser.START_TAG)
            throw new XmlPullParserException("No start tag found");
        if (!parser.getName().equals(firstElementName))
            throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() + ", expected " + firstElementName);
    }

    /**
     * Called with the parser on a START_TAG; returning null drops that element from the result.
     */
    public abstract T parseNode(XmlPullParser parser);

    @SuppressLint("ResourceType")
    public List<T> parse() {
        try {
            XmlResourceParser<T> parser = this;
            // try-with-resources closes the resource parser both on return and on exception.
            try (android.content.res.XmlResourceParser pullParser = mSourceRes.getXml(mResourceId)) {
                return parser.parse(pullParser);
            }
        } catch (Exception e) {
            Log.e(TAG, HeartbeatComponentRegistrar.concatWithException("Error parsing : ", e));
            return Collections.emptyList();
        }
    }

    private List<T> parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<T> res;
        beginDocument(parser, mRootTag);
        // Depth of the root element; the loop ends at the END_TAG back at this depth, so closing
        // tags of nested elements do not stop it.
        int depth = parser.getDepth();
        res = new ArrayList<T>();
        int type;
        while (((type = parser.next()) != XmlPullParser.END_TAG
                || parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
            // Every start tag below the root reaches parseNode, nested ones included, unless
            // parseNode has already moved the parser past them.
            if (type != XmlPullParser.START_TAG)
                continue;

            T node = parseNode(parser);
            if (null != node)
                res.add(node);
        }
        return res;
    }

    public static boolean getAttributeBooleanValue(
            @NonNull XmlPullParser parser, @NonNull String name,
            boolean defaultValue) {
        // Looks the attribute up with no namespace and returns defaultValue when it is absent.
        return Xml.asAttributeSet(parser)
                .getAttributeBooleanValue(null, name, defaultValue);
    }

    public static String getAttributeValue(@NonNull XmlPullParser parser, @NonNull String name) {
        return parser.getAttributeValue(null, name);
    }
}
