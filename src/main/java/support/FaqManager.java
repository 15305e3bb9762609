/*
 * One eager instance keeps two providers created in init. Until init runs both are null, and every
 * show method or unread query throws. faqProvider picks KarmaFaq only when enabled is true and the
 * class could be loaded, and ConfigReset.reset turns enabled off.
 */
package support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import base.CSProviderBase;

import com.jaltevia.bean.DataBean;
import com.jaltevia.callback.CSUnReadCountCB;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.cs.HelpShiftX;
import com.jaltevia.cs.KarmaFaq;

/**
 * The customer-service manager. Helpshift serves the conversation, the unread count and the user
 * login; the FAQ pages come from KarmaFaq's web pages while the remote switch AndFaq is on, and
 * from Helpshift otherwise.
 */
public class FaqManager {
    private static final String TAG = "FaqManager";
    private static FaqManager instance = new FaqManager();

    private CSProviderBase helpShift = null;
    private CSProviderBase karmaFaq = null;
    private boolean enabled = false;

    public static FaqManager getInstance() {
        return instance;
    }

    /**
     * Creates the providers and installs them; KarmaFaq is loaded by the class name it holds.
     */
    public void init(Context context, String language, Application application) {
        helpShift = new HelpShiftX();
        try {
            // Any failure here is logged and leaves karmaFaq null, so Helpshift serves everything.
            // That covers a missing public no-argument constructor and a class that is not a
            // CSProviderBase.
            Class<?> faqClass = PrefsUtil.loadClassByName(KarmaFaq.classKarmaFaq);
            if (faqClass != null) {
                karmaFaq = (CSProviderBase) faqClass.newInstance();
            }
        } catch (Exception e) {
            LogUtils.logError(TAG + "-init:" + e.toString());
        }
        helpShift.initApplication(context, language, application);
        if (karmaFaq != null) {
            karmaFaq.initApplication(context, language, application);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private CSProviderBase faqProvider() {
        // For example, enabled true with KarmaFaq not loaded falls back to helpShift, and enabled
        // false picks helpShift even when KarmaFaq is loaded.
        return (enabled && karmaFaq != null) ? karmaFaq : helpShift;
    }

    public void initCS(Activity activity, String gameUid) {
        // The null checks let initCS run before init without failing; the show methods below have
        // no such checks.
        if (helpShift != null) {
            helpShift.initCSSDK(activity, gameUid);
        }
        if (karmaFaq != null) {
            karmaFaq.initCSSDK(activity, gameUid);
        }
    }

    public void onLoginSuccess(Activity activity) {
        if (helpShift != null) {
            helpShift.login(activity);
        }
    }

    public void showAllFaqs(Activity activity, DataBean dataBean) {
        faqProvider().showAllFaqs(activity, dataBean);
    }

    public void showFaqSection(Activity activity, int sectionId, DataBean dataBean) {
        faqProvider().showFaqSection(activity, sectionId, dataBean);
    }

    public void showSingleFaq(Activity activity, String faqId, DataBean dataBean) {
        faqProvider().showSingleFaq(activity, faqId, dataBean);
    }

    public void showConversation(Activity activity, DataBean dataBean) {
        // This ignores enabled. helpShift is used unchecked, so init must have run first.
        helpShift.showConversation(activity, dataBean);
    }

    public void getUnreadMessageCount(Activity activity, CSUnReadCountCB cb) {
        helpShift.getUnReadMsgCount(activity, cb);
    }
}
