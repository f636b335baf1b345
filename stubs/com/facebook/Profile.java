/* Stand-in for the Facebook SDK (com.facebook): a Facebook user. The static `signedIn` is the account Facebook log-in
 * completes with; a test or the start sets it (null, the default, makes log-in report a cancel). Unlike the SDK's,
 * this Profile also carries the e-mail, which the Graph "me" request answers. */
package com.facebook;

public class Profile {
    public static Profile signedIn;
    private static Profile currentProfile;

    private final String id;
    private final String name;
    private final String email;

    public Profile(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = currentProfile;
        currentProfile = profile;
        ProfileTracker.tell(old, profile);
    }
}
