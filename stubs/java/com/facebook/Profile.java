// Stand-in for the Facebook SDK's profile of the logged-in user.
package com.facebook;

public class Profile {
    private static Profile current = null;

    private final String id;
    private final String name;

    Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static void fetchProfileForCurrentAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        current = token == null ? null : new Profile(token.getUserId(), GraphRequest.nameOf(token.getUserId()));
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public String getName() {
        return name;
    }
}
