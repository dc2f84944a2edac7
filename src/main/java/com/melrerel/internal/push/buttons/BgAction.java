/*
 * Holds one button's background action as three strings, filled from JSON by Gson and written to
 * and read from a Parcel in a fixed order.
 */
package com.melrerel.internal.push.buttons;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Background action of a button, parsed by Gson: sets the user attribute name to value, or to true
 * for the type "tag".
 */
public class BgAction implements Parcelable {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("value")
    @Expose
    private String value;
    @SerializedName("type")
    @Expose
    private String type;

    /**
     * Leaves every field null until Gson fills it.
     */
    public BgAction() {
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "BgAction{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Reads in the order writeToParcel writes: name, value, type. Changing one order without the
     * other swaps the fields.
     */
    protected BgAction(Parcel in) {
        name = in.readString();
        value = in.readString();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried.
        return 0;
    }

    /**
     * Android rebuilds instances from a Parcel through this field, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<BgAction> CREATOR = new Creator<BgAction>() {
        @Override
        public BgAction createFromParcel(Parcel in) {
            return new BgAction(in);
        }

        @Override
        public BgAction[] newArray(int size) {
            return new BgAction[size];
        }
    };
}
