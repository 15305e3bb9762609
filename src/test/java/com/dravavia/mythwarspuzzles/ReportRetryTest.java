/*
 * Marks the GS server unavailable, sends a user-defined event and checks that the report is kept
 * in TB_GSDataFix with a non-empty value in the reason column. It then clears the flag, runs the
 * history report directly and checks that the resent report carries the original event and the
 * reason field. Finally it checks that the table ends empty.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.StringTable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import distribute.ReportData;

/**
 * A report the GS server refuses stays stored with its reason; the periodic history report sends
 * it again with that reason, and it is removed once received.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReportRetryTest {

    /**
     * Reads every stored row through the SDK's own database helper; the caller must close the
     * cursor.
     */
    private static Cursor stored(GameHost host) {
        return KarmaSDK.getInstance().getDatabase(host.app).getReadableDatabase()
                .rawQuery("select * from TB_GSDataFix", null);
    }

    @Test
    public void failedReportIsStoredAndSentAgain() throws Exception {
        GameHost host = GameHost.start();
        host.call("initsdk");
        host.call("devicelogin");
        host.backend.gsUnavailable = true;
        host.call("UserDefinedEvent", "open_chest", "chest-1", "item", "{\"gold\":5}");
        // Counts the reports received so far, so the resent one is found at this index later.
        int received = host.backend.reports().size();
        Cursor cursor = stored(host);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // The reason column is looked up by table entry 238; any non-empty value passes.
        assertTrue(cursor.getString(cursor.getColumnIndex(StringTable.strings[238])).length() > 0);
        cursor.close();

        host.backend.gsUnavailable = false;
        // what the SDK's two-minute timer runs
        ReportData.reportHistoryInfo();
        host.settle();
        // The first report received after the earlier count is the resent one, so reports from
        // before the failure are skipped.
        JSONObject resent = host.backend.reports().get(received);
        assertEquals("open_chest", resent.getJSONObject("source").getString(StringTable.strings[201]));
        assertTrue(resent.getJSONObject("source").getJSONObject(StringTable.strings[216]).has(StringTable.strings[241]));
        cursor = stored(host);
        // An empty table shows the row was removed once the server accepted the report.
        assertEquals(0, cursor.getCount());
        cursor.close();
    }
}
