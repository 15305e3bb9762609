/*
 * FaqManager calls these methods on whichever provider serves a request. Every method is abstract
 * except the unread count, whose default answers zero.
 */
package base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.jaltevia.bean.DataBean;
import com.jaltevia.callback.CSUnReadCountCB;

/**
 * Base of the customer-service providers (HelpShiftX, KarmaFaq) that support.FaqManager holds.
 */
public abstract class CSProviderBase {

    public abstract void initApplication(Context context, String language, Application application);

    public abstract void initCSSDK(Activity activity, String language);

    public abstract void login(Activity activity);

    public abstract void showAllFaqs(Activity activity, DataBean dataBean);

    public abstract void showConversation(Activity activity, DataBean dataBean);

    /**
     * scene is the section to open; FaqManager passes its sectionId here.
     */
    public abstract void showFaqSection(Activity activity, int scene, DataBean dataBean);

    public abstract void showSingleFaq(Activity activity, String singleFaqId, DataBean dataBean);

    /**
     * A provider without conversations has nothing unread.
     */
    public void getUnReadMsgCount(Activity activity, CSUnReadCountCB cb) {
        // This answers at once on the calling thread, before the method returns; a null cb throws.
        cb.onResult(0);
    }
}
