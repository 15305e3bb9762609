/*
 * Submits role data once for each type from 1000 to 1008, with the same role fields on every call.
 * It then checks three things: the SDK's data bean keeps the role name, Adjust tracked the events
 * tied to those types, and the backend received exactly four GS reports for account "u1" in a
 * fixed order. No report may be left in TB_GSDataFix.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.StringTable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Role data of each type: kept as the SDK's data bean, the type's Adjust event tracked, and the
 * GS report of create role, login, level up and pay received by the stand-in and no longer stored.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoleDataTest {

    @Test
    public void eachTypeTracksItsEventAndReportsToGs() throws Exception {
        GameHost host = GameHost.start();
        host.call("initsdk");
        host.call("devicelogin");
        // The type is the last submitData argument, and "t-" + type makes each of the nine calls
        // differ in one more field.
        for (int type = 1000; type <= 1008; type++) {
            host.call("submitData", "100", "5", "0", "1.0", "guild", "u1", "r1", "hero", "5", "0", "1", "area1",
                    "9.99", "USD", "gem_100", "t-" + type, "0", "c", "g", String.valueOf(type));
        }
        assertEquals("hero", KarmaSDK.mDataBean.getRoleName());
        // Only some types map to Adjust events; containsAll ignores any other tracked events.
        assertTrue(Adjust.trackedEvents().containsAll(Arrays.asList("createrole", "level5", "startguide", "finishguide", "castle5")));

        List<String> events = new ArrayList<String>();
        // Only reports with accountId "u1" are counted, so reports from other steps are left out.
        // Order and count must match exactly, so a missing, extra or reordered report fails.
        for (JSONObject report : host.backend.reports()) {
            if (report.optString("accountId").equals("u1")) {
                events.add(report.getString("eventId"));
            }
        }
        assertEquals(Arrays.asList(StringTable.strings[92], StringTable.strings[77], StringTable.strings[90],
                StringTable.strings[78]), events);
        assertEquals(0, host.storedRows("TB_GSDataFix"));
    }
}
