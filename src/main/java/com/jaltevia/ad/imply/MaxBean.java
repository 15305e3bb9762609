/*
 * Holds per-unit state for one ad unit: its unit id, whether it has loaded, and the ADCB to
 * notify. The constructor sets all three, and the accessors let the loader update the flag and
 * callback later.
 */
package com.jaltevia.ad.imply;

import com.jaltevia.callback.ADCB;

public class MaxBean {
    private String unitId = null;
    private boolean isLoaded = false;
    private ADCB callback = null;
    public MaxBean(Boolean isLoaded, ADCB callback, String unitId) {
        this.isLoaded  = isLoaded;
        this.callback = callback;
        this.unitId = unitId;
    }
    public ADCB getCallback() {
        return callback;
    }
    public String getUnitId() { return unitId;}
    public boolean isLoaded() {
        return isLoaded;
    }
    public void setCallback(ADCB callback) {
        this.callback = callback;
    }
    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }
    public void setUnitId(String unitId) { this.unitId = unitId; }

}
