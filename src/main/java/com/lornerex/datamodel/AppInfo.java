/*
 * Carries two immutable strings and makes them Parcelable so they can ride in an Intent extra. The
 * parcel constructor reads name and then packageName, the same order writeToParcel writes them,
 * and swapping either side would silently exchange the two fields.
 */
package com.lornerex.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An installed app chosen in AllAppActivity: its label and package name. It travels to
 * LorneRexService as the "add_app_key" extra.
 */
public class AppInfo implements Parcelable {

    private final String name;
    private final String packageName;

    public AppInfo(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    /**
     * Called only through CREATOR, on the receiving side of the parcel.
     */
    protected AppInfo(Parcel in) {
        name = in.readString();
        packageName = in.readString();
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public int describeContents() {
        // Zero because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(packageName);
    }
}
