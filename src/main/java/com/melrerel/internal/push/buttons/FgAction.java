/*
 * Holds the foreground action of a notification button, read from JSON by Gson and passed on as a
 * Parcelable. At most one target is used: getAction, getOneAction and getInternalUriType all check
 * the fields in the same order (apxUrl, apxAid, apxVc, apxInbox, apxUrlInternal, apxDpl) and stop
 * at the first non-null one. That way they agree on which field wins when several are set.
 * getOneAction gives that field's value and getInternalUriType its JSON key, and with every field
 * null both return "push_destroy".
 */
package com.melrerel.internal.push.buttons;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class FgAction implements Parcelable {

    /**
     * Each JSON key here is also the string the methods below use as map key and type name, so
     * renaming one means changing both places.
     */
    @SerializedName("apx_url")
    @Expose
    private String apxUrl = null;
    @SerializedName("apx_aid")
    @Expose
    private String apxAid = null;
    @SerializedName("apx_vc")
    @Expose
    private String apxVc = null;
    @SerializedName("apx_inbox")
    @Expose
    private String apxInbox = null;

    @SerializedName("apx_url_internal")
    @Expose
    private String apxUrlInternal = null;

    @SerializedName("apx_dpl")
    @Expose
    private String apxDpl = null;

    @SerializedName("apx_destroy_push")
    @Expose
    private String apxDestroyPush = null;

    public FgAction() {
    }

    /**
     * Builds a map with at most one entry, keyed by the winning field's JSON name. For example,
     * with apxUrl null and apxAid set to "x", the result is {apx_aid=x}. With every field null the
     * map is empty rather than holding a "push_destroy" entry.
     */
    public HashMap<String, String> getAction() {
        HashMap<String, String> action = new HashMap<>();
        if (apxUrl != null) {
            action.put("apx_url", apxUrl);
        } else if (apxAid != null) {
            action.put("apx_aid", apxAid);
        } else if (apxVc != null) {
            action.put("apx_vc", apxVc);
        } else if (apxInbox != null) {
            action.put("apx_inbox", apxInbox);
        } else if (apxUrlInternal != null) {
            action.put("apx_url_internal", apxUrlInternal);
        } else if (apxDpl != null) {
            action.put("apx_dpl", apxDpl);
        }

        return action;
    }

    public String getOneAction() {
        if (apxUrl != null) {
            return apxUrl;
        } else if (apxAid != null) {
            return apxAid;
        } else if (apxVc != null) {
            return apxVc;
        } else if (apxInbox != null) {
            return apxInbox;
        } else if (apxUrlInternal != null) {
            return apxUrlInternal;
        } else if (apxDpl != null) {
            return apxDpl;
        } else{
            return "push_destroy";
        }
    }

    /**
     * The check order here must stay the same as in getAction and getOneAction, or the type name
     * and the value returned for one button would describe different fields.
     */
    public String getInternalUriType(){
        if (apxUrl != null) {
            return "apx_url";
        } else if (apxAid != null) {
            return "apx_aid";
        } else if (apxVc != null) {
            return "apx_vc";
        } else if (apxInbox != null) {
            return "apx_inbox";
        } else if (apxUrlInternal != null) {
            return "apx_url_internal";
        } else if (apxDpl != null) {
            return "apx_dpl";
        }else{
            return "push_destroy";
        }
    }

    public String getApxInbox() {
        return apxInbox;
    }

    public void setApxInbox(String apxInbox) {
        this.apxInbox = apxInbox;
    }

    public String getApxUrlInternal() {
        return apxUrlInternal;
    }

    public void setApxUrlInternal(String apxUrlInternal) {
        this.apxUrlInternal = apxUrlInternal;
    }

    public String getApxDpl() {
        return apxDpl;
    }

    public void setApxDpl(String apxDpl) {
        this.apxDpl = apxDpl;
    }

    public String getApxUrl() {
        return apxUrl;
    }

    public void setApxUrl(String apxUrl) {
        this.apxUrl = apxUrl;
    }

    public String getApxAid() {
        return apxAid;
    }

    public void setApxAid(String apxAid) {
        this.apxAid = apxAid;
    }

    public String getApxVc() {
        return apxVc;
    }

    public void setApxVc(String apxVc) {
        this.apxVc = apxVc;
    }

    @Override
    public String toString() {
        return "FgAction{" +
                "apxUrl='" + apxUrl + '\'' +
                ", apxAid='" + apxAid + '\'' +
                ", apxVc='" + apxVc + '\'' +
                ", apxInbox='" + apxInbox + '\'' +
                ", apxUrlInternal='" + apxUrlInternal + '\'' +
                ", apxDpl='" + apxDpl + '\'' +
                ", apxDestroyPush='" + apxDestroyPush + '\'' +
                '}';
    }

    /**
     * Reads the six strings in the same order writeToParcel writes them, so a field added to one
     * method must go at the same position in the other.
     */
    protected FgAction(Parcel in) {
        apxUrl = in.readString();
        apxAid = in.readString();
        apxVc = in.readString();
        apxInbox = in.readString();
        apxUrlInternal = in.readString();
        apxDpl = in.readString();
    }

    /**
     * Null fields are written as null strings, which readString returns as null, so unset targets
     * stay unset after a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apxUrl);
        dest.writeString(apxAid);
        dest.writeString(apxVc);
        dest.writeString(apxInbox);
        dest.writeString(apxUrlInternal);
        dest.writeString(apxDpl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FgAction> CREATOR = new Creator<FgAction>() {
        @Override
        public FgAction createFromParcel(Parcel in) {
            return new FgAction(in);
        }

        @Override
        public FgAction[] newArray(int size) {
            return new FgAction[size];
        }
    };
}
