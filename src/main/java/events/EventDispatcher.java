/*
 * A single eager instance builds its plug-in list once: a new AdJust plus the Admob and Maxmob
 * singletons. Lifecycle calls and attribution events loop over all three in that order. loadAd,
 * isValid and showAd each pick one plug-in through adPlugin, so ad state lives in those singletons
 * and is shared with any other holder of them.
 */
package events;

import android.app.Activity;
import android.content.Context;

import ads.AdBase;

import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.ad.imply.AdJust;
import com.jaltevia.ad.imply.Admob;
import com.jaltevia.ad.imply.Maxmob;
import com.jaltevia.callback.ADCB;
import com.jaltevia.core.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad and attribution manager: it holds the AdBase plug-ins, forwards the lifecycle and the
 * attribution events to each of them, and routes load, show and validity by ad type (4 MAX,
 * 0 AdMob).
 */
public class EventDispatcher {
    public static final int TYPE_MAX = 4;
    public static final int TYPE_ADMOB = 0;

    private static EventDispatcher instance = new EventDispatcher();

    /**
     * Filled only in the constructor and never changed afterwards, so every loop sees the same
     * three plug-ins.
     */
    private final List<AdBase> plugins = new ArrayList<AdBase>();

    public static EventDispatcher getInstance() {
        return instance;
    }

    private EventDispatcher() {
        plugins.add(new AdJust());
        plugins.add(Admob.getInstance());
        plugins.add(Maxmob.getInstance());
    }

    /**
     * Maps a type to a plug-in: 4 gives Maxmob and 0 gives Admob. Any other value, say 1, logs and
     * returns null, which the three callers below turn into a no-op or false.
     */
    private AdBase adPlugin(int type) {
        if (type == TYPE_MAX) {
            return Maxmob.getInstance();
        } else if (type == TYPE_ADMOB) {
            return Admob.getInstance();
        }
        LogUtils.logErrorWithTag("EventDispatcher", "没有该类型的广告:" + type);
        return null;
    }

    public void init(Context context) {
        for (AdBase plugin : plugins) {
            plugin.initApplication(context);
        }
    }

    //sdk初始化时调用
    public void onSdkInit(Activity activity) {
        // A plug-in that throws stops the loop, so later plug-ins in the list are skipped for that
        // call; the same holds for every loop in this class.
        for (AdBase plugin : plugins) {
            plugin.initAdSDK(activity);
        }
    }

    public void onCreate(Activity activity) {
        for (AdBase plugin : plugins) {
            plugin.onCreate(activity);
        }
    }

    public void onStart(Activity activity) {
        for (AdBase plugin : plugins) {
            plugin.onStart(activity);
        }
    }

    public void onResume(Activity activity) {
        for (AdBase plugin : plugins) {
            plugin.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        for (AdBase plugin : plugins) {
            plugin.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        for (AdBase plugin : plugins) {
            plugin.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        for (AdBase plugin : plugins) {
            plugin.onDestroy(activity);
        }
    }

    /**
     * An attribution event by name; the plug-in that knows its token sends it.
     */
    public void dispatch(EventBean eventBean) {
        for (AdBase plugin : plugins) {
            plugin.trackEvent(eventBean);
        }
    }

    /**
     * An attribution event by its token.
     */
    public void trackEvent(String token) {
        for (AdBase plugin : plugins) {
            plugin.trackEventByToken(token);
        }
    }

    /**
     * type both selects the plug-in and is passed on to it. For an unknown type adcb is never
     * called, so the game hears no load result.
     */
    public void loadAd(Activity activity, ADCB adcb, String adUnitName, int type, int adSource) {
        AdBase plugin = adPlugin(type);
        if (plugin != null) {
            plugin.loadAd(activity, adcb, adUnitName, type);
        }
    }

    public boolean isValid(int type, String adCode) {
        AdBase plugin = adPlugin(type);
        // This short-circuits, so an unknown type gives false without asking any plug-in.
        return plugin != null && plugin.isAdValid(adCode);
    }

    public void showAd(int type, String adUnitName, String sceneId) {
        AdBase plugin = adPlugin(type);
        if (plugin != null) {
            plugin.showAd(adUnitName, sceneId);
        }
    }
}
