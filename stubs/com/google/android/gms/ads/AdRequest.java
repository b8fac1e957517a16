/*
 * Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads): the members
 * GooglePlayServicesNative calls; it only holds the targeting values.
 */
package com.google.android.gms.ads;

import android.location.Location;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdRequest {
    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    public final Date birthday;
    public final int gender;
    public final Location location;
    public final List<String> testDevices;
    /**
     * Keywords are kept as a list here, so duplicates stay; the library's AdRequest gives its
     * keywords back as a Set.
     */
    public final List<String> keywords;

    AdRequest(Builder builder) {
        birthday = builder.birthday;
        gender = builder.gender;
        location = builder.location;
        testDevices = builder.testDevices;
        keywords = builder.keywords;
    }

    public static final class Builder {
        Date birthday;
        int gender = GENDER_UNKNOWN;
        Location location;
        final List<String> testDevices = new ArrayList<String>();
        final List<String> keywords = new ArrayList<String>();

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder addTestDevice(String device) {
            testDevices.add(device);
            return this;
        }

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
