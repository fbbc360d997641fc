/*
 * Holds a user's names, type, ids, nickname, avatar, description and contact details. It is built
 * from names and a type, from the API profile model, or from a Parcel. writeToParcel and the
 * Parcel constructor move the same ten fields in the same order. conversationKey, localId,
 * requestId and encryptionVersion are not parcelled, so a profile read back from a Parcel has them
 * at their defaults (null, -1, -1, NONE). isUpdateRequired, getFullName and getContactInfo derive
 * their results from the name, nickname and contact fields.
 */
package com.evdedex.messaging.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evdedex.api.response.model.types.UserType;
import com.evdedex.infra.utils.CryptoVersion;

/**
 * A consumer's or agent's profile, as stored in the users table; it travels in broadcasts to the
 * host as a Parcelable.
 */
public class UserProfile implements Parcelable {

    /**
     * The contact details of a profile.
     */
    public static class ContactInfo {
        public final String email;
        public final String phoneNumber;

        ContactInfo(String email, String phoneNumber) {
            this.email = email;
            this.phoneNumber = phoneNumber;
        }
    }

    private String firstName;
    private String lastName;
    private UserType userType;
    private String originatorId;
    private String brandId;
    private String nickname;
    private String avatarUrl;
    private String description;
    private String email;
    private String phoneNumber;
    private String conversationKey;
    /**
     * -1 until setLocalId is called; no constructor fills it.
     */
    private long localId = -1;
    private int requestId = -1;
    /**
     * Starts at NONE; only setEncryptionVersion changes it.
     */
    private CryptoVersion encryptionVersion = CryptoVersion.NONE;

    public UserProfile(String firstName, String lastName, UserType userType) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.userType = userType;
    }

    /**
     * Copies userId into originatorId and phone into phoneNumber. brandId is not in the API model,
     * so it stays null until setBrandId is called.
     */
    public UserProfile(com.evdedex.api.response.model.UserProfile profile) {
        this(profile.firstName, profile.lastName, profile.userType);
        originatorId = profile.userId;
        nickname = profile.nickname;
        avatarUrl = profile.avatarUrl;
        description = profile.description;
        email = profile.email;
        phoneNumber = profile.phone;
    }

    protected UserProfile(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        int type = in.readInt();
        // -1 is the marker that writeToParcel uses for a null userType. Any other value is an
        // ordinal, so UserType must have the same constant order on the writing side.
        userType = type == -1 ? null : UserType.values()[type];
        originatorId = in.readString();
        brandId = in.readString();
        nickname = in.readString();
        avatarUrl = in.readString();
        description = in.readString();
        email = in.readString();
        phoneNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        // A null type can't be written as an ordinal, so -1 stands in for it. The Parcel
        // constructor maps -1 back to null.
        dest.writeInt(userType == null ? -1 : userType.ordinal());
        dest.writeString(originatorId);
        dest.writeString(brandId);
        dest.writeString(nickname);
        dest.writeString(avatarUrl);
        dest.writeString(description);
        dest.writeString(email);
        dest.writeString(phoneNumber);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android rebuilds parcelled profiles through this field, which calls the Parcel constructor,
     * so both parcel methods must keep the same field order.
     */
    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    /**
     * A profile known only by its id (no name and no nickname yet) must be fetched again.
     */
    public boolean isUpdateRequired() {
        // Empty and null count alike. For example, firstName "", lastName null and nickname ""
        // give true, while any non-empty one of the three gives false.
        return TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName) && TextUtils.isEmpty(nickname);
    }

    public String getFullName() {
        // Nulls become empty strings before trimming. For example, "Ann" and null give "Ann "
        // trimmed to "Ann", both null give "", and null plus "Lee" gives "Lee".
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }

    /**
     * Null when the profile has neither an email nor a phone number.
     */
    public ContactInfo getContactInfo() {
        // Only two nulls yield null. An empty email with a null phone still yields a ContactInfo
        // holding "".
        return email == null && phoneNumber == null ? null : new ContactInfo(email, phoneNumber);
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public UserType getUserType() {
        return userType;
    }

    public String getOriginatorId() {
        return originatorId;
    }

    public void setOriginatorId(String originatorId) {
        this.originatorId = originatorId;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setConversationKey(String conversationKey) {
        this.conversationKey = conversationKey;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public CryptoVersion getEncryptionVersion() {
        return encryptionVersion;
    }

    public void setEncryptionVersion(CryptoVersion encryptionVersion) {
        this.encryptionVersion = encryptionVersion;
    }
}
