/*
 * ActivityEventHelper drives one instance of this class. It calls initApplication with the
 * Application, initShareSDK with an Activity, then the resume, pause and result events. shareURL
 * receives a shareType of 0 or 1 from it.
 */
package sharing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.jaltevia.callback.ShareCB;

/**
 * Base of the share plug-ins (FaceBookShare) that lifecycle.ActivityEventHelper holds.
 */
public abstract class ShareBase {

    public abstract void initApplication(Context context, Application application);

    public abstract void initShareSDK(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void shareURL(Activity activity, int shareType, String url, ShareCB callback);
}
