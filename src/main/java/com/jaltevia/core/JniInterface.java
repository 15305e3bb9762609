/*
 * A single eagerly created instance exposes native methods only. Their bodies live in the native
 * library, so any call made before that library is loaded throws UnsatisfiedLinkError. Strings and
 * interfaces each come as a count plus an indexed getter.
 */
package com.jaltevia.core;

import android.content.Context;

/**
 * The native layer, library karmagame-sdk (loaded by GameApplication): it holds the string and
 * interface tables and the keys of the request envelope.
 */
public class JniInterface {
    private static final JniInterface instance = new JniInterface();

    public static JniInterface getInstance() {
        return instance;
    }

    private JniInterface() {
    }

    public native void hisoka(Context context);

    public native boolean init();

    public native int getFinalStringCount();

    public native String getFinalString(int index);

    public native int getInterfaceCount();

    public native String getInterfaces(int index);

    public native String getCId();

    public native String getCSt();

    public native String getURp();

    public native String getGRp();

    public native String getCep();

    public native String getCdp();

    public native String getSpecialName();

    public native String getNoticePrefix();

    public native String getSDKVersion();

    /**
     * Returns nothing; only the request id goes in.
     */
    public native void getHeroName(String requestId);
}
