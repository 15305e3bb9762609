/*
 * Receives the friends who also play, or a failure code and a message.
 */
package com.jaltevia.callback;

import com.jaltevia.bean.FacebookFriendsBean;
import java.util.List;

public interface FacebookFriendsCB {
    void onSuccess(List<FacebookFriendsBean> friends);

    void onFailed(int code, String msg);
}
