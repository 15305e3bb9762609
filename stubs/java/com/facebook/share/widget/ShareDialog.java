// Stand-in for the Facebook SDK's share dialog: it posts the link for the logged-in user and
// answers through the registered callback; without a logged-in user it reports an error.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    static final List<String> shared = new ArrayList<String>();
    private FacebookCallback<Sharer.Result> callback = null;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    /** The links shared so far, "facebook <url>" or "messenger <url>". */
    public static List<String> sharedLinks() {
        synchronized (shared) {
            return new ArrayList<String>(shared);
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(final ShareLinkContent content) {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            synchronized (shared) {
                shared.add("facebook " + content.getContentUrl());
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (token == null) {
                    callback.onError(new FacebookException("No logged-in Facebook user"));
                } else {
                    callback.onSuccess(new Sharer.Result(token.getUserId() + "_" + content.getContentUrl().hashCode()));
                }
            }
        });
    }
}
