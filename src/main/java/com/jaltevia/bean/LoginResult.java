/*
 * Holds the result of a login: token, userId, channel data, extInfo, bind flags, nicknames and
 * sign data. The setters for channelAction, channelId, token and userId also write their value
 * into the single static LoginResultCopy instance, and setExtInfo writes to it on its first
 * successful call. Because that instance is shared, every LoginResult writes to the same copy, and
 * whichever writes last decides what the copy shows.
 */
package com.jaltevia.bean;

import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.LogUtils;

public class LoginResult {

    /**
     * Static nested holder created eagerly when the class initialises, and getLoginResultInstance
     * returns that one object. Its hasBindFacebook and hasBindGoogle flags are not written by any
     * LoginResult setter, so they change only through direct calls to the copy.
     */
    public static class LoginResultCopy {
        private final static LoginResultCopy instance = new LoginResultCopy();

        public static LoginResultCopy getLoginResultInstance() {
            return instance;
        }

        private String channelAction = "";
        private String channelId = "";
        /**
         * 返回各个渠道扩展信息
         */
        private String extInfo = "";

        /**
         * 是否已经绑定facebook
         */
        private boolean hasBindFacebook = false;
        /**
         * 是否已经绑定google
         */
        private boolean hasBindGoogle = false;
        /**
         * 登录成功的后返回的token
         */
        private String token = "";
        /**
         * 登录成功后返回的userId
         */
        private String userId = "";

        public String getChannelAction() {
            return channelAction;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getExtInfo() {
            return extInfo;
        }

        public String getToken() {
            return token;
        }

        public String getUserId() {
            return userId;
        }

        public boolean isHasBindFacebook() {
            return hasBindFacebook;
        }

        public boolean isHasBindGoogle() {
            return hasBindGoogle;
        }

        public void setChannelAction(String channelAction) {
            this.channelAction = channelAction;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setExtInfo(String extInfo) {
            try {
                this.extInfo = extInfo;
            } catch (Exception e) {
                LogUtils.logError("LoginResult-setExtInfo:" + e.toString());
            }
        }

        public void setHasBindFacebook(boolean hasBindFacebook) {
            this.hasBindFacebook = hasBindFacebook;
        }

        public void setHasBindGoogle(boolean hasBindGoogle) {
            this.hasBindGoogle = hasBindGoogle;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    private String channelAction = "";
    private String channelId = "";

    /**
     * 返回各个渠道扩展信息
     */
    private String extInfo = "";
    private String facebookNickName = "";
    private String googleNickName = "";
    /**
     * 是否已经绑定facebook
     */
    private boolean hasBindFacebook = false;
    /**
     * 是否已经绑定google
     */
    private boolean hasBindGoogle = false;
    /**
     * 是否第一次设置extInfo,第一次时在extInfo后面追加参数
     */
    private boolean isFristIn = true;
    private String ptUserId = "";

    private String region = "";

    private String sign = "";
    private String timestamp = "";

    /**
     * 登录成功的后返回的token
     */
    private String token = "";
    /**
     * 登录成功后返回的userId
     */
    private String userId = "";

    public String getChannelAction() {
        return channelAction;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getFacebookNickName() {
        return facebookNickName;
    }

    public String getGoogleNickName() {
        return googleNickName;
    }

    public String getPtUserId() {
        return ptUserId;
    }

    public String getRegion() {
        return region;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isHasBindFacebook() {
        return hasBindFacebook;
    }

    public boolean isHasBindGoogle() {
        return hasBindGoogle;
    }

    /**
     * Writes the field first, then mirrors it into the shared copy. setChannelId, setToken and
     * setUserId follow the same pattern.
     */
    public void setChannelAction(String channelAction) {
        this.channelAction = channelAction;
        LoginResultCopy.getLoginResultInstance().setChannelAction(channelAction);
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
        LoginResultCopy.getLoginResultInstance().setChannelId(channelId);
    }

    /**
     * On the first call, with "abc" and a launch id L, the stored and copied value becomes
     * "abc_#L_#0_#0". Later calls store the argument unchanged and leave the copy's extInfo as it
     * was. A null argument is concatenated as the text null on the first call. The flag belongs to
     * each LoginResult object, so every new LoginResult appends the suffix again on its own first
     * call.
     */
    public void setExtInfo(String extInfo) {
        try {

            if (isFristIn) {
                extInfo = extInfo + "_#" + ChannelUtil.getLaunchId() + "_#0_#0";
                LoginResultCopy.getLoginResultInstance().setExtInfo(extInfo);
                // The flag is cleared only after the copy is written. If ChannelUtil.getLaunchId
                // throws, the catch logs the error, extInfo is unchanged and the next call tries
                // again.
                isFristIn = false;
            }

            // Runs on every call, so after the first call the field follows the caller while the
            // copy keeps the suffixed first value.
            this.extInfo = extInfo;
        } catch (Exception e) {
            LogUtils.logError("LoginResult-setExtInfo:" + e.toString());
        }
    }

    /**
     * Nicknames, bind flags, ptUserId, region, sign and timestamp are kept only in this object;
     * the copy never receives them.
     */
    public void setFacebookNickName(String facebookNickName) {
        this.facebookNickName = facebookNickName;
    }

    public void setGoogleNickName(String googleNickName) {
        this.googleNickName = googleNickName;
    }

    public void setHasBindFacebook(boolean hasBindFacebook) {
        this.hasBindFacebook = hasBindFacebook;
    }

    public void setHasBindGoogle(boolean hasBindGoogle) {
        this.hasBindGoogle = hasBindGoogle;
    }

    public void setPtUserId(String ptUserId) {
        this.ptUserId = ptUserId;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
        LoginResultCopy.getLoginResultInstance().setToken(token);
    }

    public void setUserId(String userId) {
        this.userId = userId;
        LoginResultCopy.getLoginResultInstance().setUserId(userId);
    }


}
