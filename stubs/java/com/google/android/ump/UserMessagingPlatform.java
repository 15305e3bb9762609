// Stand-in for Google UMP: consent is required where the device's region is in the EEA or the UK;
// there the form is shown and the user consents, elsewhere consent is not required.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class UserMessagingPlatform {
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI",
            "FR", "DE", "GR", "HU", "IS", "IE", "IT", "LV", "LI", "LT", "LU", "MT", "NL", "NO", "PL", "PT", "RO",
            "SK", "SI", "ES", "SE", "GB");

    private static final Consent consent = new Consent();

    private static class Consent implements ConsentInformation {
        boolean updated = false;
        boolean required = false;
        boolean obtained = false;

        @Override
        public boolean canRequestAds() {
            return updated && (!required || obtained);
        }

        @Override
        public boolean isConsentFormAvailable() {
            return required;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            if (!updated) {
                return PrivacyOptionsRequirementStatus.UNKNOWN;
            }
            return required ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             final OnConsentInfoUpdateSuccessListener successListener,
                                             OnConsentInfoUpdateFailureListener failureListener) {
            post(new Runnable() {
                @Override
                public void run() {
                    updated = true;
                    // The region comes from the default locale's country rather than the network
                    // lookup the real UMP makes, and the debug settings are ignored.
                    required = EEA.contains(Locale.getDefault().getCountry());
                    successListener.onConsentInfoUpdateSuccess();
                }
            });
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return consent;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        final ConsentForm.OnConsentFormDismissedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (consent.required) {
                    // The user counts as consenting at once; the real form may be refused, and
                    // here nothing appears on screen.
                    consent.obtained = true;
                }
                listener.onConsentFormDismissed(null);
            }
        });
    }

    public static void showPrivacyOptionsForm(Activity activity, final ConsentForm.OnConsentFormDismissedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormDismissed(consent.required ? null
                        : new FormError(2, "Privacy options form is not required"));
            }
        });
    }
}
