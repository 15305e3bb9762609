/*
 * Looks up the host app's resources by name: ids come from Resources.getIdentifier with resource
 * type names taken from StringTable, and inflateLayout turns a named layout into a View. One
 * instance is built from the first Context passed in and is kept for all later calls.
 */
package com.jaltevia.core;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;

public class ResourceHelper {

    private Resources resources;
    private String packageName;
    private Context context;
    private static ResourceHelper instance = null;

    public static ResourceHelper getInstance(Context context) {
        // Once the instance exists, later Context arguments are ignored.
        if (instance == null) {
            instance = new ResourceHelper(context);
        }
        return instance;
    }

    private ResourceHelper(Context context) {
        resources = context.getResources();
        packageName = context.getPackageName();
        this.context = context;
    }

    public int getResourceId(String name) {
        return resources.getIdentifier(name, StringTable.strings[167], packageName);
    }

    public int getLayoutId(String name) {
        return resources.getIdentifier(name, StringTable.strings[198], packageName);
    }

    public View inflateLayout(String name) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        int layout = getLayoutId(name);
        // getIdentifier returns 0 for an unknown name, and getLayout throws
        // Resources.NotFoundException for that id.
        XmlResourceParser parser = resources.getLayout(layout);
        View view = inflater.inflate(parser, null);
        parser.close();
        return view;
    }
    public String getString(String stringKey) {
        // Every lookup is logged, whether or not the debug switch is on.
        LogUtils.logErrorWithTag("getResString","初始化mopub22222---"+stringKey);
        return resources.getString(getStringId(stringKey));
    }
    public int getStringId(String stringKey) {
        LogUtils.logErrorWithTag("getResStringId","初始化mopub11111---"+stringKey+"  -- "+StringTable.strings[174]+" -- "+packageName);
        return resources.getIdentifier(stringKey,StringTable.strings[174], packageName);
    }
}
