/*
 * Holds the list of profile questions together with a profile key. Both are kept as given and
 * returned as the same references, so answers set on nested Choice objects are visible here before
 * the object is passed to UserProfileManager.registerUserProfile. Parceling writes the profiles
 * through Profile.CREATOR and then the key, in the order the Parcel constructor reads them.
 */
package com.zalrotix.api.pushlib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * ユーザプロファイルの質問リストに関する情報を格納します。
 */
public class UserProfile implements Parcelable {

    private String profileKey;
    private List<Profile> profiles;

    UserProfile(List<Profile> profiles, String profileKey) {
        this.profiles = profiles;
        this.profileKey = profileKey;
    }

    public String getProfileKey() {
        return profileKey;
    }

    public List<Profile> getProfiles() {
        return this.profiles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(profiles);
        dest.writeString(profileKey);
    }

    protected UserProfile(Parcel in) {
        this.profiles = in.createTypedArrayList(Profile.CREATOR);
        this.profileKey = in.readString();
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel source) {
            return new UserProfile(source);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
