/*
 * Holds one notification button: a list of background actions and one foreground action. Gson
 * fills it from the "bgActions" and "fgAction" JSON keys, and it is passed between components as a
 * Parcelable.
 */
package com.melrerel.internal.push.buttons;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class Button implements Parcelable {

    @SerializedName("bgActions")
    @Expose
    private List<BgAction> bgActions = null;
    @SerializedName("fgAction")
    @Expose
    private FgAction fgAction;


    public Button() {
    }

    public List<BgAction> getBgActions() {
        return bgActions;
    }

    public void setBgActions(List<BgAction> bgActions) {
        this.bgActions = bgActions;
    }

    public FgAction getFgAction() {
        return fgAction;
    }

    public void setFgAction(FgAction fgAction) {
        this.fgAction = fgAction;
    }


    @Override
    public String toString() {
        // Prints the list's elements through their toString, or "null" when no background actions
        // were set.
        return "Button{" +
                "bgActions=" + (bgActions == null ? "null" : Arrays.toString(bgActions.toArray())) +
                ", fgAction=" + fgAction +
                '}';
    }

    /**
     * Reads the list first and the foreground action second, the same order writeToParcel writes
     * them, so the two methods must change together.
     */
    protected Button(Parcel in) {
        bgActions = in.createTypedArrayList(BgAction.CREATOR);
        // FgAction's class loader is passed so the nested Parcelable can be created.
        fgAction = in.readParcelable(FgAction.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(bgActions);
        dest.writeParcelable(fgAction, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Button> CREATOR = new Creator<Button>() {
        @Override
        public Button createFromParcel(Parcel in) {
            return new Button(in);
        }

        @Override
        public Button[] newArray(int size) {
            return new Button[size];
        }
    };
}
