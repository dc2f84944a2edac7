/*
 * Immutable push message that crosses process and component boundaries as a Parcelable. Both
 * public constructors set every field, and the shorter one fills the rich, button, silent and
 * language fields with null. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order, because a Parcel has no field names. isMessageValid is the check that decides
 * whether the message has text to show.
 */
package com.melrerel.push;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melrerel.internal.push.buttons.Button;

import java.util.List;
import java.util.Map;

/**
 * A received push message. The fields are filled from the payload by PushDataFactory.
 */
public class PushData implements Parcelable {

    /**
     * internalUriType holds the constructor's uriType argument unchanged.
     */
    public final String internalUriType;
    public final long id;
    public final String title;
    public final String alert;
    public final String bigText;
    public final String sound;
    /**
     * Parsed once in the constructor, so readers get a Uri instead of the raw openUri string.
     */
    public final Uri actionUri;
    public final String collapseKey;
    public final String type;
    /**
     * Set from the long constructor's media argument and left as is.
     */
    public final String iosApxMedia;
    /**
     * A primitive int, so it always has a value even though the constructors take an Integer.
     */
    public final int badgeNumber;
    public final List<Button> buttonList;
    public final String category;
    /**
     * A Boolean and not a boolean, so null can stand for an unset flag next to true and false.
     */
    public final Boolean contentAvailable;
    public final String silentType;
    public final String silentData;
    public final String language;
    public final Map<String, String> extraFields;

    public PushData(String uriType, long id, String title, String alert, String bigText, String sound,
                    String openUri, String collapseKey, Integer badge, Map<String, String> extraFields) {
        // The eight fields this form has no arguments for are passed as null: rich type, media,
        // buttons, category, contentAvailable, silentType, silentData and language.
        this(uriType, id, title, alert, bigText, sound, openUri, collapseKey, null, null, badge, null,
                null, null, null, null, null, extraFields);
    }

    public PushData(String uriType, long id, String title, String alert, String bigText, String sound,
                    String openUri, String collapseKey, String richType, String media, Integer badge,
                    List<Button> buttons, String category, Boolean contentAvailable, String silentType,
                    String silentData, String language, Map<String, String> extraFields) {
        this.internalUriType = uriType;
        this.id = id;
        this.title = title;
        this.alert = alert;
        this.bigText = bigText;
        this.sound = sound;
        // A null openUri gives a null actionUri; any other string goes through Uri.parse, which
        // does not validate it.
        this.actionUri = openUri == null ? null : Uri.parse(openUri);
        this.collapseKey = collapseKey;
        // The field named type is filled from the richType argument.
        this.type = richType;
        this.iosApxMedia = media;
        // badge is unboxed here, so it must not be null or the constructor throws
        // NullPointerException.
        this.badgeNumber = badge;
        this.buttonList = buttons;
        this.category = category;
        this.contentAvailable = contentAvailable;
        this.silentType = silentType;
        this.silentData = silentData;
        this.language = language;
        this.extraFields = extraFields;
    }

    /**
     * A message without alert text cannot be shown.
     */
    public boolean isMessageValid() {
        // TextUtils.isEmpty is true for both null and "", so an alert of either kind makes the
        // message invalid.
        return !TextUtils.isEmpty(alert);
    }

    /**
     * readHashMap returns a raw HashMap, and assigning it to Map<String, String> is an unchecked
     * conversion.
     */
    @SuppressWarnings("unchecked")
    protected PushData(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; moving or adding one on
        // only one side shifts every later read.
        internalUriType = in.readString();
        id = in.readLong();
        title = in.readString();
        alert = in.readString();
        bigText = in.readString();
        sound = in.readString();
        actionUri = in.readParcelable(Uri.class.getClassLoader());
        collapseKey = in.readString();
        type = in.readString();
        iosApxMedia = in.readString();
        badgeNumber = in.readInt();
        buttonList = in.createTypedArrayList(Button.CREATOR);
        category = in.readString();
        // readValue pairs with writeValue so that a null contentAvailable comes back as null
        // instead of false.
        contentAvailable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        silentType = in.readString();
        silentData = in.readString();
        language = in.readString();
        extraFields = in.readHashMap(String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added to the class needs a write here and a matching read at the same position
        // in the Parcel constructor.
        dest.writeString(internalUriType);
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(alert);
        dest.writeString(bigText);
        dest.writeString(sound);
        // Writing the Uri as a Parcelable also covers a null actionUri, which reads back as null.
        dest.writeParcelable(actionUri, flags);
        dest.writeString(collapseKey);
        dest.writeString(type);
        dest.writeString(iosApxMedia);
        dest.writeInt(badgeNumber);
        dest.writeTypedList(buttonList);
        dest.writeString(category);
        dest.writeValue(contentAvailable);
        dest.writeString(silentType);
        dest.writeString(silentData);
        dest.writeString(language);
        dest.writeMap(extraFields);
    }

    @Override
    public int describeContents() {
        // Zero means the contents hold no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances from a Parcel and to allocate
     * typed arrays.
     */
    public static final Creator<PushData> CREATOR = new Creator<PushData>() {
        @Override
        public PushData createFromParcel(Parcel in) {
            return new PushData(in);
        }

        @Override
        public PushData[] newArray(int size) {
            return new PushData[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out bigText, sound, collapseKey, iosApxMedia, silentData and language, so log
        // lines stay short.
        return "PushData{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", alert='" + alert + '\'' +
                ", type='" + type + '\'' +
                ", internalUriType='" + internalUriType + '\'' +
                ", actionUri=" + actionUri +
                ", badgeNumber=" + badgeNumber +
                ", buttonList=" + buttonList +
                ", category='" + category + '\'' +
                ", contentAvailable=" + contentAvailable +
                ", silentType='" + silentType + '\'' +
                ", extraFields=" + extraFields +
                '}';
    }
}
