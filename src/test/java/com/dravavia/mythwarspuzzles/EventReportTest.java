/*
 * After login and role login, sends six events by different routes: the game's named calls,
 * userDefineEvent with a DataBean, logout and sendGameEvent. The backend's reports from a count
 * taken beforehand onward are compared by event id in order. Two of them are then read in detail
 * to check that business data does not leak from one event into the next.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.UploadDataBean;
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
 * Custom events, currency changes, completed scenes, logout and a game event reach the GS server
 * stand-in, each with only its own business data, and each stored row is gone once it is received.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EventReportTest {

    @Test
    public void gameEventsAreReportedAndRemovedWhenReceived() throws Exception {
        GameHost host = GameHost.start();
        host.call("initsdk");
        host.call("devicelogin");
        host.roleLogin();
        // Reports from start, login and role login are skipped by counting them first.
        int before = host.backend.reports().size();
        host.call("UserDefinedEvent", "join_allaince", "guild-7", "social", "{\"members\":12}");
        host.call("CurrencyChange", "gold", "{\"amount\":50}", "1");
        DataBean purchase = new DataBean();
        purchase.setUserDefinedEventId("shop_buy");
        purchase.setPayChannel("googleplay");
        KarmaSDK.getInstance().userDefineEvent(host.activity, purchase);
        host.call("sceneComplete", "3");
        KarmaSDK.getInstance().logout(host.activity);
        // The logout is settled before sendGameEvent, so its report lands first.
        host.settle();
        UploadDataBean gameEvent = new UploadDataBean(host.activity);
        gameEvent.setEventId("game_scene_success");
        KarmaSDK.getInstance().sendGameEvent(host.activity, gameEvent);
        host.settle();

        List<String> events = new ArrayList<String>();
        for (JSONObject report : host.backend.reports().subList(before, host.backend.reports().size())) {
            events.add(report.getString("eventId"));
        }
        // The custom event and the DataBean purchase both report StringTable.strings[147]; the
        // list is in send order.
        assertEquals(Arrays.asList(StringTable.strings[147], StringTable.strings[83], StringTable.strings[147],
                StringTable.strings[91], StringTable.strings[88], "game_scene_success"), events);
        // the purchase's pay channel is not carried into the completed scene
        JSONObject scene = host.backend.reports().get(before + 3).getJSONObject("source");
        assertEquals("googleplay", host.backend.reports().get(before + 2).getJSONObject("source")
                .getJSONObject(StringTable.strings[217]).getString("payChannel"));
        assertTrue(!scene.getJSONObject(StringTable.strings[217]).has("payChannel"));
        assertTrue(Adjust.trackedEvents().containsAll(Arrays.asList("joingroup", "loadover")));
        // Both tables are empty after settle, so every row written for these events was removed
        // once its report was received.
        assertEquals(0, host.storedRows("TB_GSDataFix"));
        assertEquals(0, host.storedRows(StringTable.strings[113]));
    }
}
