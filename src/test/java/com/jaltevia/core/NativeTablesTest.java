/*
 * Loads the karmagame-sdk native library once for the class. Each test then fills the tables
 * through JniInterface.hisoka and StringTable.loadTables before using them. The tests check table
 * sizes and sample entries, an RSA round trip with the key pair the library hands out, and a
 * response envelope sealed the same way and opened by ConnectionNet.decodeResponse. The last test
 * covers the tables and order bookkeeping of GameDatabaseHelper.
 */
package com.jaltevia.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.jaltevia.bean.UserOrder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The native library loaded as GameApplication loads it (that application itself needs the main
 * process, see GameRun): the tables it fills, and what the code builds on them (the RSA keys, the
 * response envelope, the database).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NativeTablesTest {

    @BeforeClass
    public static void loadLibrary() {
        // Native methods throw UnsatisfiedLinkError until the library is loaded, so this runs
        // before any test.
        System.loadLibrary("karmagame-sdk");
    }

    /**
     * Called at the start of every test rather than once, so each test finds the tables filled
     * whatever order the tests run in.
     */
    private static void loadTables() {
        JniInterface.getInstance().hisoka(RuntimeEnvironment.getApplication());
        StringTable.loadTables();
    }

    @Test
    public void tablesAreFilledAndTheLibraryReportsInit() {
        loadTables();
        assertTrue(JniInterface.getInstance().init());
        // Sizes are fixed at 324 strings and 20 interfaces, and index 0 of strings is left null.
        assertEquals(324, StringTable.strings.length);
        assertEquals(20, StringTable.interfaces.length);
        assertNull(StringTable.strings[0]);
        assertEquals("s21", StringTable.strings[21]);
        assertEquals("i10", StringTable.interfaces[10]);
        assertEquals("com.jaltevia.core.implement.Karma", StringTable.strings[30]);
    }

    @Test
    public void rsaKeysOfTheEnvelopeRoundTrip() throws Exception {
        loadTables();
        // Bytes 0 to 299 cast to byte wrap after 127 to -128, so the input holds every byte value.
        // At 300 bytes it is longer than the shorter one-block test inputs.
        byte[] plain = new byte[300];
        for (int i = 0; i < plain.length; i++) {
            plain[i] = (byte) i;
        }
        byte[] sealed = RsaUtils.rsaPublicEncrypt(plain, JniInterface.getInstance().getCep());
        // For 300 plain bytes the sealed form must be exactly 384 bytes, a length set by the key
        // and how the data is blocked.
        assertEquals(384, sealed.length);
        // The getCep key seals and the getCdp key opens, and the round trip must restore every
        // byte.
        assertArrayEquals(plain, RsaUtils.rsaPrivateDecrypt(sealed, JniInterface.getInstance().getCdp()));
    }

    @Test
    public void responseEnvelopeDecodes() throws Exception {
        loadTables();
        // The envelope is JSON: "mk" holds a base64 256-bit AES key and "mp" the AES-GCM
        // ciphertext made with it.
        String aesKey = Base64.encodeToString(new byte[32], Base64.DEFAULT);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("mk", aesKey);
        envelope.addProperty("mp", AesGcmUtil.encrypt("{\"token\":\"t1\"}", aesKey));
        // The whole envelope is sealed with the same public key and sent as unwrapped base64, the
        // form decodeResponse takes.
        byte[] sealed = RsaUtils.rsaPublicEncrypt(envelope.toString().getBytes(StandardCharsets.UTF_8),
                JniInterface.getInstance().getCep());
        String base = Base64.encodeToString(sealed, Base64.NO_WRAP);
        assertEquals("{\"token\":\"t1\"}", ConnectionNet.decodeResponse(base));
        // Input that is not a sealed envelope yields "" rather than an exception.
        assertEquals("", ConnectionNet.decodeResponse("bm90IGFuIGVudmVsb3Bl"));
    }

    @Test
    public void databaseCreatesItsTablesAndKeepsAnOrder() {
        loadTables();
        GameDatabaseHelper db = new GameDatabaseHelper(RuntimeEnvironment.getApplication());
        List<String> tables = new ArrayList<String>();
        Cursor cursor = db.getReadableDatabase().rawQuery("select name from sqlite_master where type='table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        // The names come partly from table entries and partly literal; on failure the message
        // lists the tables that do exist.
        for (String table : new String[]{"s95", "s96", "s113", "TB_GSDataFix", "TB_FBFriend", "TB_PayState"}) {
            assertTrue(table + " in " + tables, tables.contains(table));
        }

        UserOrder order = new UserOrder();
        order.setProductId("gem_100");
        order.setTransId("T1");
        // A new order reads back by its SDK id with upload result "0", and markOrderUploaded turns
        // that into "1".
        db.insertUserOrder(order);
        UserOrder stored = db.queryUserOrder(order.getSdkId());
        assertEquals("gem_100", stored.getProductId());
        assertEquals("0", stored.getUploadResult());
        db.markOrderUploaded(order.getSdkId());
        assertEquals("1", db.queryUserOrder(order.getSdkId()).getUploadResult());
    }
}
