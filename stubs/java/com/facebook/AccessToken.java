// Stand-in for the Facebook SDK's access token of the logged-in user.
package com.facebook;

import java.util.Set;

public class AccessToken {
    private static AccessToken current = null;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final long expires;

    public AccessToken(String token, String userId, Set<String> permissions, long expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }
}
