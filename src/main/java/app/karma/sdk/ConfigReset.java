/*
 * Both methods are static and only write to singletons. reset sets each remote switch, and the
 * choice of FAQ provider, to a fixed default; resetSwitches clears the two one-shot V2 flags on
 * SdkDispatcher.
 */
package app.karma.sdk;

import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogUtils;

import app.sdk.SdkDispatcher;
import support.FaqManager;

/**
 * Puts back the remote switches that LoginUtils.applyRemoteSwitches sets from a login reply.
 */
public class ConfigReset {

    /**
     * A reply of the account system carries no switch list, so every remote switch returns to its
     * default and nothing from an earlier login carries over.
     */
    public static void reset() {
        KarmaSDK sdk = KarmaSDK.getInstance();
        sdk.setFbShareSwitch(false);
        sdk.setMessengerShareSwitch(false);
        sdk.setFbListSwitch(false);
        sdk.setGPRealProfile(false);
        // These are the numbers the Google Play retry settings fall back to, 3 and 2, whatever an
        // earlier reply had set.
        sdk.setGPRetryTimes(3);
        sdk.setGPRetryInterval(2);
        sdk.setbYLocalPush(false);
        // With this off, FaqManager serves the FAQ pages from Helpshift until a later reply turns
        // it on again.
        FaqManager.getInstance().setEnabled(false);
        LogUtils.logErrorWithTag("ConfigReset", "远程开关恢复默认");
    }

    /**
     * The switch list of a login reply has been applied, which ends that login: the one-shot
     * switches that marked it (isNew for a V2 login or switch) go back off.
     */
    public static void resetSwitches() {
        SdkDispatcher.getInstance().setLoginV2(false);
        SdkDispatcher.getInstance().setSwitchV2(false);
        LogUtils.logErrorWithTag("ConfigReset", "优化开关已应用");
    }
}
