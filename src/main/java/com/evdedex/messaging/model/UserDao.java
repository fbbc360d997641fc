/*
 * Stores user profiles in the users table with their text fields encrypted, and keeps an in-memory
 * map from brand to consumer originator id in front of that table. Database writes and reloads run
 * on DatabaseExecutor, while the map is read and written under this object's lock from both that
 * executor and the caller's thread. setConsumerId fills the map at once and saves the row later.
 * refreshConsumerId and consumer profile updates reload the id from the table and broadcast when
 * it changes. Profile updates and refreshUserProfile send local broadcasts about the changed
 * consumer or agent.
 */
package com.evdedex.messaging.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.evdedex.api.response.model.types.UserType;
import com.evdedex.infra.database.BaseDao;
import com.evdedex.infra.database.DatabaseExecutor;
import com.evdedex.infra.database.DbCommand;
import com.evdedex.infra.controller.EncryptionHelper;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.utils.CryptoVersion;
import com.evdedex.infra.utils.LocalBroadcast;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class UserDao extends BaseDao {

    private static final String TAG = "AmsUsers";

    /**
     * Only the consumer's originator ID is needed from the users table.
     */
    private static final String[] CONSUMER_PROJECTION = new String[] {
            "originatorId"
    };

    /**
     * Written both from the database executor and from the calling thread, under this object's
     * lock.
     */
    private HashMap<String, String> consumerIdByBrand;

    public UserDao() {
        super("users");
        consumerIdByBrand = new HashMap<String, String>();
    }

    /**
     * An empty cached value, which is stored when the table holds no consumer row for the brand,
     * is reported as null. So callers see null for both "never loaded" and "no consumer".
     */
    public synchronized String getConsumerId(String brandId) {
        AppLogger.instance.debug(TAG, "getConsumerId for brand " + brandId);

        String originatorId = consumerIdByBrand.get(brandId);
        if (TextUtils.isEmpty(originatorId)) {
            originatorId = null;
        }

        return originatorId;
    }

    /**
     * Called from the database executor after a reload. Its value may be "" when no row exists, or
     * null when the query gave no cursor.
     */
    private synchronized void storeConsumerId(String brandId, String originatorId) {
        String currentOriginatorId = consumerIdByBrand.get(brandId);

        AppLogger.instance.debug(TAG, "Adding consumer Id " + AppLogger.instance.mask(originatorId) + " for brand " + brandId);

        // Only send the notification if the values have changed
        if (!TextUtils.equals(currentOriginatorId, originatorId)) {
            consumerIdByBrand.put(brandId, originatorId);

            // Send a notification that the consumer ID has been populated
            Bundle bundle = new Bundle();
            bundle.putString("BRAND_ID_EXTRA", brandId);
            LocalBroadcast.sendBroadcast("BROADCAST_CONSUMER_ID_ACTION", bundle);
        }
    }

    /**
     * Only fills a missing or empty entry, so an id already cached for the brand is never replaced
     * here, and nothing is written to the table in that case.
     */
    public synchronized void setConsumerId(String brandId, final String originatorId) {

        String currentOriginatorId = consumerIdByBrand.get(brandId);

        if (TextUtils.isEmpty(currentOriginatorId)) {

            AppLogger.instance.debug(TAG, "No Consumer ID - Adding consumer Id " + AppLogger.instance.mask(originatorId) +
                    " for brand " + brandId);

            // The map is updated before the row is saved, so getConsumerId returns the new id
            // immediately, even while the insert is still queued on the executor.
            consumerIdByBrand.put(brandId, originatorId);

            // The saveConsumerUser call does not update the map again and sends no broadcast.
            DatabaseExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    saveConsumerUser(originatorId, brandId);
                }
            });
        }
    }

    /**
     * Save the consumer user in the DB. Called asynchronously by setConsumerId
     */
    private void saveConsumerUser(String originatorId, String brandId) {
        // Builds a consumer row with empty first and last names. Only the originator id, brand and
        // encryption version are meaningful.
        UserProfile profile = new UserProfile("", "", UserType.CONSUMER);
        profile.setOriginatorId(originatorId);
        profile.setBrandId(brandId);
        profile.setEncryptionVersion(CryptoVersion.VERSION_1);
        ContentValues values = toContentValues(profile);

        getTable().insertOrUpdate(values);
    }

    public void refreshConsumerId(String brandId){
        // Reloads the id from the table on the executor. A broadcast is sent only if the loaded
        // value differs from the cached one.
        refreshConsumerIdAsync(brandId);
    }

    public void updateUserProfileAsync(final UserProfile profile) {
        DatabaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                updateUserProfile(profile);
            }
        });
    }

    private void updateUserProfile(UserProfile userProfile) {
        AppLogger.instance.debug(TAG,
                "updateUserProfile type:" + userProfile.getUserType() + ", id = " + userProfile.getOriginatorId());
        // Sets the version on the caller's profile object itself, so every profile written here is
        // encrypted with VERSION_1, whatever version it carried before.
        userProfile.setEncryptionVersion(CryptoVersion.VERSION_1);
        ContentValues values = toContentValues(userProfile);

        getTable().insertOrUpdate(values);

        // Refresh the cached consumer Id
        if(userProfile.getUserType() == UserType.CONSUMER) {
            refreshConsumerIdAsync(userProfile.getBrandId());
            // Notify that the consumers userData has been changed
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_KEY_ID", userProfile.getOriginatorId());
            bundle.putString("EXTRA_KEY_FULL_NAME", userProfile.getFullName());
            LocalBroadcast.sendBroadcast("BROADCAST_CONSUMER_CHANGED", bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_KEY_AGENT_SERVER_ID", userProfile.getOriginatorId());
            bundle.putString("EXTRA_KEY_AGENT_FULL_NAME", userProfile.getFullName());
            bundle.putString("EXTRA_KEY_AGENT_NICKNAME", userProfile.getNickname());
            LocalBroadcast.sendBroadcast("BROADCAST_AGENT_CHANGED", bundle);
        }
    }

    /***
     * Fetch the user profile from the DB and broadcast its details
     * @param userId the originator id of the user
     */
    public void refreshUserProfile(String userId) {
        // An empty or null id returns without querying or broadcasting.
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        getUserAsync(userId).setResultListener(new DbCommand.ResultListener<UserProfile>() {
            @Override
            public void onResult(UserProfile result) {
                broadcastUserChange(result);
            }
        }).execute();
    }

    private static void broadcastUserChange(UserProfile result) {
        // A missing user (null result) sends nothing. AGENT sends only the id, and every other
        // type is reported as a consumer change with id and full name.
        if (result != null) {

            if (result.getUserType() == UserType.AGENT) {
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_KEY_AGENT_SERVER_ID", result.getOriginatorId());
                LocalBroadcast.sendBroadcast("BROADCAST_AGENT_CHANGED", bundle);
            } else {
                // Notify that the consumers userData has been changed
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_KEY_ID", result.getOriginatorId());
                bundle.putString("EXTRA_KEY_FULL_NAME", result.getFullName());
                LocalBroadcast.sendBroadcast("BROADCAST_CONSUMER_CHANGED", bundle);
            }

        }
    }

    private void refreshConsumerIdAsync(final String brandId) {
        DatabaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadConsumerIdFromDb(brandId);
            }
        });
    }

    private void loadConsumerIdFromDb(String brandId) {
        String currentOriginatorId = queryOriginatorId(brandId);

        storeConsumerId(brandId, currentOriginatorId);
    }

    private String queryOriginatorId (String brandId) {
        String currentOriginatorId = null;

        // Reads only the first consumer row for the brand. It gives "" when no row matches and
        // null when no cursor is returned, which getConsumerId and storeConsumerId then handle
        // differently.
        Cursor cursor = getTable().query(CONSUMER_PROJECTION,
                "userType" + " =? AND " + "brandId" + " =? ",
                new String[]{String.valueOf(UserType.CONSUMER.ordinal()), brandId}, null, null, null);

        try {
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("originatorId");
                    currentOriginatorId = cursor.getString(columnIndex);
                } else {
                    currentOriginatorId = "";
                }
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return currentOriginatorId;
    }

    /**
     * Decrypts each text column with the version stored in the same row, so rows written with
     * different versions can be read side by side. The userType column is used as an index into
     * UserType.values(), which assumes it holds an ordinal written by toContentValues.
     */
    public UserProfile readUserFromCursor(Cursor cursor) {
        String encFirstName = cursor.getString(cursor.getColumnIndex("firstName"));
        String encLastName = cursor.getString(cursor.getColumnIndex("lastName"));
        String encNickName = cursor.getString(cursor.getColumnIndex("nickname"));
        String encProfileImage =
                cursor.getString(cursor.getColumnIndex("profileImage"));
        String encDescription =
                cursor.getString(cursor.getColumnIndex("description"));
        String encEmail = cursor.getString(cursor.getColumnIndex("email"));
        String encPhoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
        CryptoVersion encryptVer =
                CryptoVersion.fromInt(cursor.getInt(cursor.getColumnIndex("encryptVer")));
        //decrypt the values
        String firstName = EncryptionHelper.decrypt(encryptVer, encFirstName);
        String lastName = EncryptionHelper.decrypt(encryptVer, encLastName);
        String nickName = EncryptionHelper.decrypt(encryptVer, encNickName);
        String profileImage = EncryptionHelper.decrypt(encryptVer, encProfileImage);
        String description = EncryptionHelper.decrypt(encryptVer, encDescription);
        String email = EncryptionHelper.decrypt(encryptVer, encEmail);
        String phoneNumber = EncryptionHelper.decrypt(encryptVer, encPhoneNumber);

        // create the user
        UserProfile userProfile = new UserProfile(firstName, lastName, UserType.values()
                [cursor.getInt(cursor.getColumnIndex("userType"))]);

        userProfile.setNickname(nickName);
        userProfile.setLocalId(cursor.getLong(cursor.getColumnIndex("_id")));
        userProfile.setOriginatorId(cursor.getString(cursor.getColumnIndex("originatorId")));
        userProfile.setAvatarUrl(profileImage);
        userProfile.setDescription(description);
        userProfile.setRequestId(cursor.getInt(cursor.getColumnIndex("requestId")));
        userProfile.setEmail(email);
        userProfile.setPhoneNumber(phoneNumber);

        return userProfile;
    }

    public DbCommand<UserProfile> getUserAsync(final String originatorId) {
        return new DbCommand<>(new Callable<UserProfile>() {
            @Override
            public UserProfile call() throws Exception {
                return getUserByOriginatorId(originatorId);
            }
        });
    }

    /**
     * Gets the user from the userTable or null if not found
     *
     * @return the user
     */

    private UserProfile getUserByOriginatorId(String originatorId) {
        UserProfile userProfile = null;

        // Returns the first matching row only. String.valueOf turns a null id into the text
        // "null", which is then matched literally.
        Cursor cursor = getTable().query(null, "originatorId" + "=?",
                new String[]{String.valueOf(originatorId)}, null, null, null);

        try {
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    userProfile = readUserFromCursor(cursor);
                }
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return userProfile;
    }

    private ContentValues toContentValues(UserProfile user) {
        ContentValues values = new ContentValues();

        // Encrypts with the profile's own version and stores that version's ordinal, which
        // readUserFromCursor uses to decrypt.
        CryptoVersion version = user.getEncryptionVersion();
        values.put("encryptVer", version.ordinal());
        String firstName = EncryptionHelper.encrypt(version, user.getFirstName());
        String lastName = EncryptionHelper.encrypt(version, user.getLastName());
        String nickName = EncryptionHelper.encrypt(version, user.getNickname());
        String profileImage = EncryptionHelper.encrypt(version, user.getAvatarUrl());
        String description = EncryptionHelper.encrypt(version, user.getDescription());
        values.put("firstName", firstName);
        values.put("lastName", lastName);
        values.put("nickname", nickName);
        values.put("profileImage", profileImage);
        values.put("description", description);

        // Email and phone are put only when contact info exists; otherwise those keys are absent
        // from the values.
        if(user.getContactInfo() != null) {
            String email = EncryptionHelper.encrypt(version, user.getContactInfo().email);
            String phoneNumber = EncryptionHelper.encrypt(version, user.getContactInfo().phoneNumber);
            values.put("email", email);
            values.put("phoneNumber", phoneNumber);
        }

        values.put("requestId", user.getRequestId());
        values.put("originatorId", user.getOriginatorId());
        values.put("brandId", user.getBrandId());
        // The userType key is likewise left out when the type is null.
        if (user.getUserType() != null) {
        values.put("userType", user.getUserType().ordinal());
        }
        return values;
    }


    public void removeConsumer(String brandId) {
        // Runs the query on the calling thread, before the cache is cleared, so the id to delete
        // is captured first. It may be "" or null if no consumer row is found.
        String originatorId = queryOriginatorId(brandId);

        // Clears the cached ids of every brand, not only brandId.
        clearConsumerIds();

        DatabaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The delete runs later on the executor, matching rows by the id captured above.
                deleteOldConsumerUser(originatorId);
            }
        });
    }

    private void deleteOldConsumerUser(String originatorId) {
        int count = getTable().delete("originatorId" + "=?",
                new String[]{String.valueOf(originatorId)});
        // The two log messages are chosen only by whether the delete call returns -1.
        if(count == -1) {
            AppLogger.instance.debug(TAG, "Could not find old consumer user");
        } else {
            AppLogger.instance.debug(TAG, "Deleted old consumer user");
        }
    }

    public synchronized void clearConsumerIds() {
        // Runs under the same lock as every other access to the map.
        consumerIdByBrand.clear();
    }
}
