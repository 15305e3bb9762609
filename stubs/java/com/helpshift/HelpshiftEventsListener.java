// Stand-in for Helpshift's events listener.
package com.helpshift;

import java.util.Map;

public interface HelpshiftEventsListener {
    void onEventOccurred(String eventName, Map<String, Object> data);

    void onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason reason);
}
