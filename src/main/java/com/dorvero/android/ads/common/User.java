package com.dorvero.android.ads.common;

/**
 * Optional user details passed along with ad requests.
 */
public class User {
    public String gender;

    /**
     * Kept as a String, so no numeric range is checked here.
     */
    public String age;

    public String email;

    public String city;
}
