/*
 * Wraps the User Messaging Platform consent state in one shared object, so ad code can ask whether
 * ads may be requested and can show the consent or privacy forms. Callers get the instance, run
 * gatherConsent from an activity, and check canRequestAds once the callback fires.
 */
package com.dravavia.mythwarspuzzles;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class GoogleMobileAdsConsentManager {
    private final ConsentInformation consentInformation;
    private static GoogleMobileAdsConsentManager instance;

    private GoogleMobileAdsConsentManager(Context context) {
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Creates the instance lazily on the first call. Later calls ignore their context argument and
     * return the same object.
     */
    public static GoogleMobileAdsConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager(context);
        }
        return instance;
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public void gatherConsent(Activity activity, ConsentCallback callback) {
        // No test devices or debug geography are added, so the request behaves as in production.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity).build();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .build();

        // A successful info update goes straight to showing the form if one is required. Both the
        // form result and an update failure end in onFormError, which receives null when the form
        // step finished without error.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        activity,
                        formError -> callback.onFormError(formError)
                ),
                formError -> callback.onFormError(formError)
        );
    }

    public boolean isConsentFormAvailable() {
        return consentInformation.isConsentFormAvailable();
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus() ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptionsForm(Activity activity,
                                       ConsentForm.OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
    }

    /**
     * The single completion hook for gatherConsent, so implementations must treat a null argument
     * as success.
     */
    public interface ConsentCallback {
        void onFormError(FormError formError);
    }
}
