/*
 * Implements every account and pay callback interface in one object, so a test can hand the same
 * instance to any SDK call. Each call becomes one string of its method name and arguments joined
 * by spaces, appended to a shared list. Tests compare the newest string, or the data after its
 * name, with what they expect. Failure callbacks keep only the code, which is why expected strings
 * read like "onVerseLoginFailed 1005".
 */
package com.dravavia.mythwarspuzzles;

import com.jaltevia.callback.CPTokenCB;
import com.jaltevia.callback.CheckInviteCB;
import com.jaltevia.callback.InviteCB;
import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.RegisterCB;
import com.jaltevia.callback.RequestWebUrlCB;
import com.jaltevia.callback.SendCodeCB;
import com.jaltevia.callback.SetUserNameCB;
import com.jaltevia.callback.SlgLoginCB;
import com.jaltevia.callback.UserInfoCB;
import com.jaltevia.callback.VerseBindCB;
import com.jaltevia.callback.VerseLoginCB;
import com.jaltevia.callback.VersePayCB;

import java.util.ArrayList;
import java.util.List;

/** The game's side of the account-system and pay callbacks: each reply kept as "method argument...". */
public class Replies implements VerseLoginCB, RegisterCB, SendCodeCB, VerseBindCB, SetUserNameCB, UserInfoCB,
        CPTokenCB, RequestWebUrlCB, SlgLoginCB, InviteCB, CheckInviteCB, VersePayCB, PayCB {
    /**
     * Callbacks may append from another thread while the test thread reads, so both sides lock on
     * this list.
     */
    private final List<String> replies = new ArrayList<String>();

    /**
     * Joins parts with single spaces and no leading space, so add("onSuccess", "ABC", "u") gives
     * "onSuccess ABC u". A null part appears as the text "null".
     */
    private void add(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(sb.length() == 0 ? "" : " ").append(part);
        }
        synchronized (replies) {
            replies.add(sb.toString());
        }
    }

    /** The last reply, and the data after its method name. */
    public String last() {
        // An empty list yields "" rather than throwing, so a missing reply fails at the comparison
        // instead.
        synchronized (replies) {
            return replies.isEmpty() ? "" : replies.get(replies.size() - 1);
        }
    }

    /**
     * Returns everything after the first space, so "onVerseBindSuccess 42" gives "42", and data
     * with further spaces stays whole. With no space, indexOf gives -1 and the whole string comes
     * back, so "onSuccess" yields "onSuccess".
     */
    public String lastData() {
        return last().substring(last().indexOf(' ') + 1);
    }

    /**
     * The msg argument is dropped on every failure path; only the code is recorded.
     */
    public void onVerseLoginFailed(int code, String msg) { add("onVerseLoginFailed", code); }
    public void onVerseLoginSuccess(String data) { add("onVerseLoginSuccess", data); }
    public void onRegisterFailed(int code, String msg) { add("onRegisterFailed", code); }
    public void onRegisterSuccess(String userName) { add("onRegisterSuccess", userName); }
    public void onSendCodeFailed(int code, String msg) { add("onSendCodeFailed", code); }
    public void onSendCodeSuccess(String data) { add("onSendCodeSuccess", data); }
    public void onVerseBindFailed(int code, String msg) { add("onVerseBindFailed", code); }
    public void onVerseBindSuccess(String userId) { add("onVerseBindSuccess", userId); }
    public void SetUserNameFail(int code, String msg) { add("SetUserNameFail", code); }
    public void setUserNameSucc(String userName) { add("setUserNameSucc", userName); }
    public void getUserInfoFail(int code, String msg) { add("getUserInfoFail", code); }
    public void getUserInfoSucc(String data) { add("getUserInfoSucc", data); }
    public void getCpTokenFail(int code, String msg) { add("getCpTokenFail", code); }
    public void getCpTokenSucc(String token) { add("getCpTokenSucc", token); }
    public void getRequestWebUrlFail(int code, String msg) { add("getRequestWebUrlFail", code); }
    public void getRequestWebUrlSucc(String url) { add("getRequestWebUrlSucc", url); }
    public void onSlgLoginFailed(int code, String msg) { add("onSlgLoginFailed", code); }
    public void onSlgLoginSuccess(String data) { add("onSlgLoginSuccess", data); }
    /**
     * The two onSuccess overloads are told apart by their arguments: the one with two strings
     * records both, the other records the bare name.
     */
    public void onFailed(int code, String msg) { add("onFailed", code); }
    public void onSuccess(String inviteCode, String inviteUrl) { add("onSuccess", inviteCode, inviteUrl); }
    public void onFail(int code, String msg) { add("onFail", code); }
    public void onSuccess() { add("onSuccess"); }
    /**
     * An unapproved purchase in VersePayTest ends here.
     */
    public void onPayCancel() { add("onPayCancel"); }
    public void onPayFail(String reason) { add("onPayFail", reason); }
    /**
     * Both onPayFail forms record under the same name; the one without arguments adds no data.
     */
    public void onPayFail() { add("onPayFail"); }
    public void onPaySuccess(String orderInfo) { add("onPaySuccess", orderInfo); }
}
