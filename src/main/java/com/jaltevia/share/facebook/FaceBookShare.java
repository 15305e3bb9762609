/*
 * Shares a link to Facebook (type 0, ShareDialog) or to Messenger (type 1, MessageDialog) and
 * reports an sdk_share_begin event and sdk_share_end events through PrefsUtil.reportEvent.
 * initShareSDK creates the CallbackManager and the ShareDialog once, and the dialog's results come
 * back through onActivityResult into the registered FacebookCallback. Messenger results have no
 * callback: onResume counts a return while currentShareType is 1 as success. currentShareType is
 * set by shareURL, copied into every end event, and reset to -1 after Messenger outcomes.
 */
package com.jaltevia.share.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonObject;
import com.jaltevia.callback.ShareCB;
import com.jaltevia.core.Hasher;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.PrefsUtil;

import sharing.ShareBase;

public class FaceBookShare extends ShareBase {
    private final String Tag = "FacebookShare";
    private ShareDialog shareDialog = null;
    private CallbackManager callbackManager = null;
    private ShareCB mFacebookShareCallback = null;
    private ShareCB mMessengerShareCallback = null;

    /**
     * -1 means no share is pending. shareURL stores the requested type here, and onResume and
     * uploadShareResult read it.
     */
    private int currentShareType = -1;

    private final String SHARE_SUCCESS = "0";
    private final String SHARE_CANCEL = "1";
    private final String SHARE_FAIL = "2";


    private final String FAIL_URL_NULL_OBJECT = "cp url is null object";
    private final String FAIL_DIALOG_FALSE = "ShareDialog canShow return false";
    private final String FAIL_URL_EMPTY_STRING = "cp url is empty string";
    private final String FAIL_MESSAGE_FALSE = "MessageDialog canShow return false";

    /**
     * Builds the end event with code, message, type and result. Success and cancel pass null for
     * code and message.
     */
    private void uploadShareResult(String result, String code, String message) {
        JsonObject event = new JsonObject();
        event.addProperty("code", code);
        event.addProperty("message", message);
        event.addProperty("type", String.valueOf(currentShareType));
        event.addProperty("result", result);
        PrefsUtil.reportEvent(KarmaSDK.getInstance().getContext(), "sdk_share_end", null, null, event.toString());
    }

    @Override
    public void initApplication(Context context, Application application) {

    }

    @Override
    public void initShareSDK(Activity activity) {
        // sdkInitialize runs on every call, but the manager and dialog are created only once, so
        // the dialog stays bound to the first activity passed in.
        FacebookSdk.sdkInitialize(activity);
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

        if (shareDialog == null) {
            shareDialog = new ShareDialog(activity);
            // Each outcome both reports and notifies only while mFacebookShareCallback is set.
            // With no callback, nothing is reported either.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    LogUtils.debug(Tag, "分享成功");
                    //分享成功
                    if (mFacebookShareCallback != null) {
                        uploadShareResult(SHARE_SUCCESS,null,null);
                        mFacebookShareCallback.onSuccess();
                    }
                }

                @Override
                public void onCancel() {
                    LogUtils.debug(Tag, "分享取消");
                    //分享取消
                    if (mFacebookShareCallback != null) {
                        uploadShareResult(SHARE_CANCEL,null,null);
                        mFacebookShareCallback.onCancel();
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    LogUtils.debug(Tag, "分享失败");
                    //分享失败
                    if (mFacebookShareCallback != null) {
                        // The reported event carries a Hasher hash of the error message, while the
                        // caller gets the raw message, with the code fixed at 400 in both.
                        uploadShareResult(SHARE_FAIL, String.valueOf(400),Hasher.hash(e.getMessage()));
                        mFacebookShareCallback.onFail(400, e.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // ShareDialog results reach the registered FacebookCallback only through this forwarding.
        // Before initShareSDK has run, results are dropped.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        // Messenger gives no result, so returning to the activity counts as success whatever the
        // user did there. The type is reset only when a callback exists, which stops later resumes
        // from reporting again.
        if (currentShareType == 1) {
            System.out.println("Jaltevia 当前是从Messenger返回");
            if (mMessengerShareCallback != null) {
                mMessengerShareCallback.onSuccess();
                uploadShareResult(SHARE_SUCCESS,null,null);
                currentShareType = -1;
            }
        }
    }

    @Override
    public void shareURL(Activity activity, int shareType, String cpUrl, ShareCB callback) {

        try {
            // The type is set before any check, so the begin event and a null-url failure event
            // both carry the requested type.
            currentShareType = shareType;
            JsonObject event = new JsonObject();
            event.addProperty("type", String.valueOf(shareType));
            PrefsUtil.reportEvent(KarmaSDK.getInstance().getContext(), "sdk_share_begin", null, null, event.toString());
            // The null check covers both share types, but only the Messenger branch rejects an
            // empty string, so type 0 goes on to Uri.parse with "".
            if (cpUrl == null) {
                callback.onFail(400, FAIL_URL_NULL_OBJECT);
                uploadShareResult(SHARE_FAIL, String.valueOf(400),FAIL_URL_NULL_OBJECT);
                return;
            }

            // A type other than 0 or 1 still sends the begin event and sets currentShareType, but
            // produces no callback and no end event.
            switch (shareType) {
                case 0:
                    mFacebookShareCallback = callback;
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        Uri contentUrl = Uri.parse(cpUrl);
                        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(contentUrl).build();
                        // canShow is a static check, so the dialog may still be missing here, and
                        // it is then created on demand with this activity.
                        if (shareDialog == null) {
                            initShareSDK(activity);
                        }
                        shareDialog.show(content);
                    } else {
                        callback.onFail(400, FAIL_DIALOG_FALSE);
                        uploadShareResult(SHARE_FAIL, String.valueOf(400),FAIL_DIALOG_FALSE);
                    }
                    break;
                case 1:
                    if (TextUtils.isEmpty(cpUrl)) {
                        uploadShareResult(SHARE_FAIL, String.valueOf(400),FAIL_URL_EMPTY_STRING);
                        callback.onFail(400, FAIL_URL_EMPTY_STRING);
                        // Resetting the type on failure keeps onResume from later reporting a
                        // false Messenger success.
                        currentShareType = -1;
                        return;
                    }
                    // The callback is stored only after the empty check, so onResume calls only a
                    // callback whose share reached the dialog check.
                    mMessengerShareCallback = callback;
                    Uri imageUrl = Uri.parse(cpUrl);
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(imageUrl)
                            .build();
                    if (MessageDialog.canShow(ShareLinkContent.class)) {
                        MessageDialog.show(activity, content);
                    } else {
                        uploadShareResult(SHARE_FAIL, String.valueOf(400),FAIL_MESSAGE_FALSE);
                        callback.onFail(400, FAIL_MESSAGE_FALSE);
                        currentShareType = -1;
                    }
                    break;
            }
        }catch (Exception e){
            LogUtils.logError(e.toString());
        }

    }
}
