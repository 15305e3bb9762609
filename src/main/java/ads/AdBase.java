/*
 * EventDispatcher calls every hook on every plug-in in turn, so each optional hook is an empty
 * body and a plug-in overrides only what it handles. The four abstract hooks (initAdSDK, onCreate,
 * onResume, onPause) must be written by every plug-in.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.callback.ADCB;

/**
 * Base of the ad and attribution plug-ins (Admob, Maxmob, AdJust) that events.EventDispatcher
 * creates and hands each call on to. A plug-in overrides what it serves; the rest does nothing.
 */
public abstract class AdBase {

    public AdBase() {
    }

    public void initApplication(Context context) {
    }

    public abstract void initAdSDK(Activity activity);

    public void firstOpenApp() {
    }

    public abstract void onCreate(Activity activity);

    public void onStart(Activity activity) {
    }

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void trackEvent(EventBean eventBean) {
    }

    public void trackEventByToken(String token) {
    }

    public void loadAd(Activity activity, ADCB adcb, String id, int type) {
    }

    /**
     * The default is false, so for a plug-in without ads no unit is ever ready, and
     * EventDispatcher.isValid gives false for it.
     */
    public boolean isAdValid(String id) {
        return false;
    }

    public void showAd(String id, String sceneId) {
    }
}
