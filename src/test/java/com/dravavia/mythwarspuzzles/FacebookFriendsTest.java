/*
 * Sets the Graph friends list before login, so that the Facebook bind, with AndFBList switched on,
 * reads it, stores the friends in the app's database and syncs them to the backend under account
 * u1. queryFacebookFriendsList then answers from that data and marks friends who own an account.
 * Afterwards a sync runs with no current AccessToken, the token is restored, the friends list
 * changes, and a role login must store the new friend.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.jaltevia.bean.FacebookFriendsBean;
import com.jaltevia.callback.FacebookFriendsCB;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.StringTable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import app.karma.sdk.FacebookFriendsUtils;
import app.sdk.SdkDispatcher;

/**
 * After a Facebook bind, the player's Facebook friends are read, stored and synced to the
 * stand-in, and the friends list answers them, a friend with an account as a player; a sync that
 * found no Facebook token does not stop the next one.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FacebookFriendsTest {

    /**
     * Builds one friend with the id, name and picture.data.url fields each friend carries.
     */
    private static JSONObject friend(String id, String name) throws Exception {
        return new JSONObject().put("id", id).put("name", name)
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://pics/" + id)));
    }

    @Test
    public void friendsAreSyncedAndListed() throws Exception {
        GameHost host = GameHost.start();
        host.backend.setSwitch("AndFBList", "true");
        // Ana's Facebook id fb-ana has an account, so she comes back active with that account's
        // id; Bo has none.
        String player = host.backend.addAccount("friend-device", StringTable.strings[131], "fb-ana", "Ana");
        GraphRequest.setFriends(new JSONArray().put(friend("fb-ana", "Ana")).put(friend("fb-bo", "Bo")));
        host.call("initsdk");
        host.call("devicelogin");
        host.roleLogin();
        host.call("bindThirdUser", "1");
        String facebookId = SdkDispatcher.getInstance().getFacebookId();
        String appUserId = SdkDispatcher.getInstance().getAppUserId();
        assertTrue(KarmaSDK.getInstance().getDatabase(host.app).queryFriendsJson(appUserId, facebookId).contains("fb-bo"));
        // The backend keeps the last sync per account; u1 is the account that roleLogin reports.
        assertEquals(facebookId, host.backend.friendSyncs.get("u1").getString("thirdUserId"));

        final List<FacebookFriendsBean> friends = new ArrayList<FacebookFriendsBean>();
        KarmaSDK.getInstance().queryFacebookFriendsList(host.activity, new FacebookFriendsCB() {
            @Override
            public void onSuccess(List<FacebookFriendsBean> list) {
                friends.addAll(list);
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failure throws so the test stops, rather than leaving friends empty.
                throw new AssertionError(code + " " + msg);
            }
        });
        host.settle();
        assertEquals(2, friends.size());
        assertEquals(player, friends.get(0).getPlayerPuid());
        assertTrue(friends.get(0).isActive());
        assertEquals("Bo", friends.get(1).getFbNickName());
        assertTrue(!friends.get(1).isActive());

        // a sync while the player's Facebook token is gone stops; the next role login syncs again
        AccessToken token = AccessToken.getCurrentAccessToken();
        // The current token is saved first so that it can be restored for the next sync.
        AccessToken.setCurrentAccessToken(null);
        FacebookFriendsUtils.startFriendsSync(host.activity, appUserId, facebookId);
        host.settle();
        AccessToken.setCurrentAccessToken(token);
        GraphRequest.setFriends(new JSONArray().put(friend("fb-ana", "Ana")).put(friend("fb-cy", "Cy")));
        // roleLogin starts a new sync with the restored token; finding fb-cy shows the earlier
        // tokenless run did not block it.
        host.roleLogin();
        assertTrue(KarmaSDK.getInstance().getDatabase(host.app).queryFriendsJson(appUserId, facebookId).contains("fb-cy"));
    }
}
