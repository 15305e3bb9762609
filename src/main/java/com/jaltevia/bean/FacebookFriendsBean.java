/*
 * An immutable value object: all seven fields come from the constructor and only getters follow,
 * so a list handed to FacebookFriendsCB.onSuccess cannot be changed through these objects.
 */
package com.jaltevia.bean;

/**
 * One Facebook friend who also plays, as the friends list reply gives it to the game.
 */
public class FacebookFriendsBean {
    private String playerPuid;
    private String fbName;
    private String playerIcon;
    private String fbId;
    private String fbIcon;
    private String fbNickName;
    private boolean active;

    /**
     * Argument order matters here: six adjacent String parameters mean a swapped pair still
     * compiles and is stored as given.
     */
    public FacebookFriendsBean(String playerPuid, String fbName, String playerIcon, String fbId, String fbIcon,
                               String fbNickName, boolean active) {
        this.playerPuid = playerPuid;
        this.fbName = fbName;
        this.playerIcon = playerIcon;
        this.fbId = fbId;
        this.fbIcon = fbIcon;
        this.fbNickName = fbNickName;
        this.active = active;
    }

    public String getPlayerPuid() {
        return playerPuid;
    }

    public String getFbName() {
        return fbName;
    }

    public String getPlayerIcon() {
        return playerIcon;
    }

    public String getFbId() {
        return fbId;
    }

    public String getFbIcon() {
        return fbIcon;
    }

    public String getFbNickName() {
        return fbNickName;
    }

    public boolean isActive() {
        return active;
    }
}
