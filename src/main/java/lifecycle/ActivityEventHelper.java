/*
 * One eager instance owns a FaceBookShare and passes init, resume, pause and activity results
 * straight through to it. share checks the KarmaSDK switch for the share type before calling
 * shareURL.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import sharing.ShareBase;

import com.jaltevia.callback.ShareCB;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.share.facebook.FaceBookShare;

/**
 * The share manager: it holds the share plug-in, forwards the activity events to it, and shares
 * a link when the remote switch of that share type (AndFBShare for 0, AndMessengerShare for 1) is
 * on.
 */
public class ActivityEventHelper {
    private static ActivityEventHelper instance = new ActivityEventHelper();

    private final ShareBase share = new FaceBookShare();

    public static ActivityEventHelper getInstance() {
        return instance;
    }

    public void init(Context context, Application application) {
        share.initApplication(context, application);
    }

    public void onInit(Activity activity) {
        share.initShareSDK(activity);
    }

    public void onResume(Activity activity) {
        share.onResume(activity);
    }

    public void onPause(Activity activity) {
        share.onPause(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        share.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void share(Activity activity, int shareId, String url, ShareCB cb) {
        // For example, shareId 1 with the messenger switch on gives true, and shareId 0 reads only
        // the Facebook switch. Any other id, say 2, gives false whatever the switches are.
        boolean open = shareId == 0 ? KarmaSDK.getInstance().getFbShareSwitch()
                : shareId == 1 && KarmaSDK.getInstance().getMessengerShareSwitch();
        if (open) {
            share.shareURL(activity, shareId, url, cb);
        } else {
            // This is answered at once on the caller's thread, so cb must not be null here;
            // shareURL receives it unchecked.
            cb.onFail(400, "sdk switch closed");
        }
    }
}
