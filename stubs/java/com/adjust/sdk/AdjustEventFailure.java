// Stand-in for Adjust's failure report of a tracked event.
package com.adjust.sdk;

public class AdjustEventFailure {
    public String eventToken;
    public String message;

    @Override
    public String toString() {
        return "AdjustEventFailure{eventToken=" + eventToken + ", message=" + message + "}";
    }
}
