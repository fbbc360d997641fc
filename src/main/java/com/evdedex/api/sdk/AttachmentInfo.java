/*
 * Parcelable holder for a file name and an optional CloseReason. The Parcel constructor must read
 * fields in the order writeToParcel writes them: the string first, then the int.
 */
package com.evdedex.api.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdedex.api.response.types.CloseReason;

/**
 * The type is written to the parcel as its CloseReason ordinal, or -1 for none (a started
 * conversation's). Reordering CloseReason changes which reason a given parcel reads back.
 */
public class AttachmentInfo implements Parcelable {

    private String fileName;
    private CloseReason type;

    /**
     * The type starts as null, so it is written as -1 until setType gives it a value.
     */
    public AttachmentInfo(String fileName) {
        this.fileName = fileName;
    }

    protected AttachmentInfo(Parcel in) {
        fileName = in.readString();
        int ordinal = in.readInt();
        // -1 restores null, and any other value indexes CloseReason.values(), so 2 reads back as
        // SYSTEM.
        type = ordinal == -1 ? null : CloseReason.values()[ordinal];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeInt(type == null ? -1 : type.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<AttachmentInfo> CREATOR = new Creator<AttachmentInfo>() {
        @Override
        public AttachmentInfo createFromParcel(Parcel in) {
            return new AttachmentInfo(in);
        }

        @Override
        public AttachmentInfo[] newArray(int size) {
            return new AttachmentInfo[size];
        }
    };

    public String getFileName() {
        return fileName;
    }

    public CloseReason getType() {
        return type;
    }

    public void setType(CloseReason type) {
        this.type = type;
    }
}
