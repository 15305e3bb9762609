/*
 * Logs in by device, then passes the reply's user id, token, ext info and channel action to
 * KarmaSDK.simulateCheckLogin, which checks a login with the server. The issued token must give
 * statusCode 200 and respCode "200". The same user with the token "forged" must give any other
 * respCode.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jaltevia.core.KarmaSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The server check of a login: the user id and token the server issued are confirmed, others not.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginCheckTest {

    @Test
    public void issuedLoginConfirmedOthersRejected() throws Exception {
        GameHost host = GameHost.start();
        host.call("initsdk");
        host.call("devicelogin");
        JSONObject login = new JSONObject(host.messagesTo("OnLoginSucess").get(0));

        JSONObject ok = KarmaSDK.simulateCheckLogin(host.activity, login.getString("UserId"), login.getString("Token"),
                login.getString("ExtInfo"), login.getString("ChannelAction"));
        assertEquals(200, ok.getInt("statusCode"));
        // The verdict sits in a JSON string inside statusInfor, so it is parsed a second time
        // before respCode is read.
        JSONObject body = new JSONObject(ok.getString("statusInfor"));
        assertEquals("200", body.getString("respCode"));

        // Only the token differs from the accepted call, so the rejection rests on the token
        // alone.
        JSONObject wrong = KarmaSDK.simulateCheckLogin(host.activity, login.getString("UserId"), "forged",
                login.getString("ExtInfo"), login.getString("ChannelAction"));
        assertFalse(new JSONObject(wrong.getString("statusInfor")).getString("respCode").equals("200"));
    }
}
