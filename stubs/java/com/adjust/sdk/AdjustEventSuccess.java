// Stand-in for Adjust's EventSuccess report of a tracked event.
package com.adjust.sdk;

public class AdjustEventSuccess {
    public String adid;
    public String eventToken;
    public String message;

    @Override
    public String toString() {
        return "AdjustEventSuccess{eventToken=" + eventToken + ", adid=" + adid + ", message=" + message + "}";
    }
}
