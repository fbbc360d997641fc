package com.evdedex.infra.preferences

import android.content.Context
import android.content.SharedPreferences
import com.evdedex.infra.auth.AccountSettings
import com.evdedex.infra.auth.AuthType
import com.evdedex.infra.controller.EncryptionHelper
import com.evdedex.infra.log.AppLogger
import com.evdedex.infra.model.Consumer
import com.evdedex.infra.utils.CryptoVersion

/**
 * SharedPreferences implementation of the Auth info preferences per brandId, with encrypted values.
 */
internal class AuthPreferences private constructor(applicationContext: Context) {

    //This class will always be singleton
    companion object {
        private const val TAG = "AuthPreferences"
        private const val LP_AUTH_SHARED_PREF_FILENAME = "lp_auth_shared_pref"
        private const val KEY_ACCOUNT_UN_AUTH_TOKEN = "account_un_auth_token"
        private const val KEY_CONSUMER_ID = "consumer_id"
        private const val KEY_ORIGINAL_CONSUMER_ID = "original_consumer_id"
        private const val KEY_LP_TOKEN = "lp_token"
        private const val KEY_AUTH_TYPE = "auth_type"
        private const val KEY_AUTH_KEY = "auth_key"
        private const val KEY_HOST_APP_JWT = "host_app_jwt"
        private const val KEY_HOST_APP_REDIRECT_URI = "host_app_redirect_uri"
        private const val KEY_PINNING_KEYS = "pinning_keys"

        private var instance: AuthPreferences? = null

        /**
         * Later calls return the first instance and ignore their context; the preferences file is
         * opened only once, when the instance is created.
         */
        fun getInstance(context: Context): AuthPreferences {
            if (instance == null)
                instance = AuthPreferences(context)
            return instance as AuthPreferences
        }

    }

    private val preferences: SharedPreferences?

    init {
        preferences = applicationContext.getSharedPreferences(LP_AUTH_SHARED_PREF_FILENAME, Context.MODE_PRIVATE)
    }

    // region Properties
    fun setUnAuthToken(brandId:String?, value: String?) {
        preferences?.edit()
                ?.putString(buildKey(KEY_ACCOUNT_UN_AUTH_TOKEN, brandId),
                        EncryptionHelper.encrypt(CryptoVersion.VERSION_1, value))
                ?.apply()
    }

    /**
     * The default goes through decrypt as if it were stored ciphertext, so it must be in the
     * encrypted form.
     */
    fun getUnAuthToken(brandId:String?, defaultValue: String?): String? {
        val key = buildKey(KEY_ACCOUNT_UN_AUTH_TOKEN, brandId)
        return EncryptionHelper.decrypt(CryptoVersion.VERSION_1, preferences?.getString(key, defaultValue))
    }

    /**
     * A null consumer removes all eight entries for the brand. A consumer without accountSettings
     * writes only the three consumer fields and leaves any earlier auth entries in place.
     */
    fun setCachedConsumer(brandId: String, consumer: Consumer?) {

        val editor: SharedPreferences.Editor? = preferences?.edit()

        if (consumer == null) {
            //Clear SharedPreferences if null
            editor
                    ?.remove(buildKey(KEY_CONSUMER_ID, brandId))
                    ?.remove(buildKey(KEY_ORIGINAL_CONSUMER_ID, brandId))
                    ?.remove(buildKey(KEY_LP_TOKEN, brandId))
                    ?.remove(buildKey(KEY_AUTH_TYPE, brandId))
                    ?.remove(buildKey(KEY_AUTH_KEY, brandId))
                    ?.remove(buildKey(KEY_HOST_APP_JWT, brandId))
                    ?.remove(buildKey(KEY_HOST_APP_REDIRECT_URI, brandId))
                    ?.remove(buildKey(KEY_PINNING_KEYS, brandId))

        } else {
            //save the new Consumer into SharedPreferences
            editor
                    ?.putString(buildKey(KEY_CONSUMER_ID, brandId), EncryptionHelper.encrypt(CryptoVersion.VERSION_1, consumer.consumerId))
                    ?.putString(buildKey(KEY_ORIGINAL_CONSUMER_ID, brandId), EncryptionHelper.encrypt(CryptoVersion.VERSION_1, consumer.originalConsumerId))
                    ?.putString(buildKey(KEY_LP_TOKEN, brandId), EncryptionHelper.encrypt(CryptoVersion.VERSION_1, consumer.lpToken))

            //Save AccountSettings
            consumer.accountSettings?.let {
                editor
                        ?.putInt(buildKey(KEY_AUTH_TYPE, brandId), it.authType.value)
                        ?.putString(buildKey(KEY_AUTH_KEY, brandId), EncryptionHelper.encrypt(CryptoVersion.VERSION_1, it.getAuthKey()))
                        ?.putString(buildKey(KEY_HOST_APP_JWT, brandId), EncryptionHelper.encrypt(CryptoVersion.VERSION_1, it.getHostAppJwt()))
                        ?.putString(buildKey(KEY_HOST_APP_REDIRECT_URI, brandId), EncryptionHelper.encrypt(CryptoVersion.VERSION_1, it.getHostAppRedirectUri()))

                //Encrypt PinningKeys list
                val encryptedPinningKeys = HashSet<String>()
                // Each pinning key is encrypted on its own and stored as a string set, so their
                // order is not kept on read.
                it.getPinningKeys().forEach { encryptedPinningKeys.add(EncryptionHelper.encrypt(CryptoVersion.VERSION_1, it)) }
                editor?.putStringSet(buildKey(KEY_PINNING_KEYS, brandId), encryptedPinningKeys)

            }

        }

        // A single apply commits every removal or put above together, so the brand's entries are
        // never half written.
        editor?.apply()
    }

    fun getCachedConsumer(brandId: String?): Consumer? {

        var accountSettings: AccountSettings? = null
        var consumer: Consumer? = null

        //Prevent empty brandId
        if (!brandId.isNullOrBlank()) {

            //Load AccountSettings from SharedPreferences
            if (preferences?.contains(buildKey(KEY_AUTH_TYPE, brandId)) == true) {
                // The SIGN_UP fallback applies only when preferences is null, since the key's
                // presence was checked.
                accountSettings = AccountSettings(AuthType.fromValue(preferences?.getInt(buildKey(KEY_AUTH_TYPE, brandId), AuthType.SIGN_UP.value)
                        ?: AuthType.SIGN_UP.value))
                accountSettings.apply {
                    // A missing entry reads as an empty string, which is then passed to decrypt.
                    setAuthKey(EncryptionHelper.decrypt(CryptoVersion.VERSION_1,preferences?.getString(buildKey(KEY_AUTH_KEY, brandId), "")))
                    setHostAppJwt(EncryptionHelper.decrypt(CryptoVersion.VERSION_1,preferences?.getString(buildKey(KEY_HOST_APP_JWT, brandId), "")))
                    setHostAppRedirectUri(EncryptionHelper.decrypt(CryptoVersion.VERSION_1,preferences?.getString(buildKey(KEY_HOST_APP_REDIRECT_URI, brandId), "")))

                    // Init the pinning keys list
                    val encryptedPinningKeys = preferences?.getStringSet(buildKey(KEY_PINNING_KEYS, brandId), setOf<String>()) ?: setOf()
                    encryptedPinningKeys.forEach { addPinningKey(EncryptionHelper.decrypt(CryptoVersion.VERSION_1, it)) }

                }
            }

            //Load the Consumer from SharedPreferences
            val consumerId = EncryptionHelper.decrypt(CryptoVersion.VERSION_1, preferences?.getString(buildKey(KEY_CONSUMER_ID, brandId), "")) ?: ""
            val originalConsumerId = EncryptionHelper.decrypt(CryptoVersion.VERSION_1, preferences?.getString(buildKey(KEY_ORIGINAL_CONSUMER_ID, brandId), "")) ?: ""
            val lpToken = EncryptionHelper.decrypt(CryptoVersion.VERSION_1, preferences?.getString(buildKey(KEY_LP_TOKEN, brandId), "")) ?: ""

            //Construct the Consumer object if lpToken and consumerId are not empty
            if (consumerId.isNotEmpty() && lpToken.isNotEmpty()) {
                consumer = Consumer(accountSettings, brandId, consumerId, originalConsumerId, lpToken)
            }
        }

        return consumer
    }

    private fun buildKey(key: String, brandId: String?): String {
        // For example, ("consumer_id", "b1") gives "consumer_id$$b1", and a null brandId gives
        // "consumer_id$$null".
        return key + "\$\$" + brandId
    }

    fun clearAll() {
        AppLogger.debug(TAG, "clearAll: Clearing all data of Auth preferences")
        // Removes the entries of every brand in the file, not just one.
        preferences?.edit()?.clear()?.apply()
    }
}
