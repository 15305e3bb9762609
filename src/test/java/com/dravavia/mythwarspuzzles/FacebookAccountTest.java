/*
 * Plays one device's user through the bind, switch and unbind results, checking each refusal by
 * its code. The Facebook id the dispatcher holds after the first bind is reused to give a second
 * backend account the same Facebook identity. That turns the later bind into a refusal and the
 * switch into a login to that account.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltevia.callback.UnbindThirdCB;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.StringTable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import app.sdk.SdkDispatcher;

/**
 * A Facebook account bound, refused a second time (1088), switched to while it is this user's
 * (1099), unbound, refused when another account holds it (635), and switched to that account.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FacebookAccountTest {

    /**
     * Both unbind callbacks append here, so the list records the two outcomes in call order.
     */
    private final List<String> unbind = new ArrayList<String>();

    private UnbindThirdCB unbindCallback() {
        return new UnbindThirdCB() {
            @Override
            public void onUnbindFailed(int code, String msg) {
                unbind.add("failed " + code);
            }

            @Override
            public void onUnbindSuccess() {
                unbind.add("success");
            }
        };
    }

    @Test
    public void bindSwitchUnbindFacebook() throws Exception {
        GameHost host = GameHost.start();
        host.call("initsdk");
        host.call("devicelogin");
        String userId = new JSONObject(host.messagesTo("OnLoginSucess").get(0)).getString("UserId");

        host.call("bindThirdUser", "1");
        JSONObject bound = new JSONObject(host.messagesTo("OnBindThirdUserSuccess").get(0));
        assertEquals(1, bound.getInt("Tag"));
        String facebookId = SdkDispatcher.getInstance().getFacebookId();
        assertTrue(bound.getString("Name").contains(facebookId));

        host.call("bindThirdUser", "1");
        assertEquals(1088, new JSONObject(host.messagesTo("OnBindThirdUserFailed").get(0)).getInt("Code"));
        host.call("switchUser", "1");
        assertEquals(1099, new JSONObject(host.messagesTo("OnSwitchThirdUserFailed").get(0)).getInt("Code"));

        KarmaSDK.getInstance().unbindThirdUser(host.activity, unbindCallback(), 1);
        host.settle();
        KarmaSDK.getInstance().unbindThirdUser(host.activity, unbindCallback(), 1);
        host.settle();
        // The first unbind succeeds; the second finds nothing bound and fails with 636.
        assertEquals("[success, failed 636]", unbind.toString());

        // The new account is given the same Facebook id and the name FB friend; its returned id is
        // what the switch must log into.
        String other = host.backend.addAccount("another-device", StringTable.strings[131], facebookId, "FB friend");
        host.call("bindThirdUser", "1");
        assertEquals(635, new JSONObject(host.messagesTo("OnBindThirdUserFailed").get(1)).getInt("Code"));
        host.call("switchUser", "1");
        JSONObject switched = new JSONObject(host.messagesTo("OnSwitchThirdUserSuccess").get(0));
        // The switched UserId is 20001 followed by the backend's account id, the same prefix that
        // guest logins get.
        assertEquals("20001" + other, switched.getString("UserId"));
        assertEquals("FB friend", switched.getString("Fackbook"));
        assertTrue(!userId.equals(switched.getString("UserId")));
    }
}
