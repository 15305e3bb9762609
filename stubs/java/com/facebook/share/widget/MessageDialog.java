// Stand-in for the Facebook SDK's Messenger dialog: it sends the link and returns to the game.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class MessageDialog {
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public static void show(Activity activity, ShareLinkContent content) {
        synchronized (ShareDialog.shared) {
            ShareDialog.shared.add("messenger " + content.getContentUrl());
        }
    }
}
