/*
 * Keeps one account's service domains, two CDN versions and two connection flags in memory, backed
 * by PreferenceManager entries stored under the same constant keys scoped by the account id. The
 * constructor loads every value from preferences. updateCsdsDomains merges a server domain map
 * into both the fields and preferences through updateDomain, and reports whether an already known
 * domain changed. The version and flag setters write through to preferences as well. isComplete
 * and isCdnVersionUpToDate report whether the required domains are present and whether the stored
 * CDN versions pass AppInfoUtils.isUpToDate.
 */
package com.evdedex.messaging.session;

import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.preferences.PreferenceManager;
import com.evdedex.infra.utils.AppInfoUtils;
import com.evdedex.services.ServiceFactory;

import java.util.HashMap;

public class ConnectionParamsCache implements ConnectionParams {

    /**
     * Scopes every preference read and write, so caches for different accounts keep separate
     * values.
     */
    private final String accountId;

    private String asyncMessagingUrl;
    private String tokenizerUrl;
    private String idpUrl;
    private String pusherUrl;
    private String acCdnDomain;
    private String leCdnDomain;
    private String loggosUrl;
    private String swiftUrl;
    private String msgHistUrl;
    private String eventManagerUrl;
    private String acCdnVersion;
    private String leCdnVersion;
    private boolean fullConnectionFlowRequired;
    private boolean autoMessagesEnabled;

    public ConnectionParamsCache(String accountId) {

        this.accountId = accountId;
        // A preference that was never stored loads as null, which isComplete treats as a missing
        // domain and updateDomain treats as not yet known.
        asyncMessagingUrl = PreferenceManager.getInstance().getStringValue(ASYNC_MESSAGING_ENT,
                this.accountId, null);
        tokenizerUrl = PreferenceManager.getInstance().getStringValue(TOKENIZER, this.accountId,
                null);
        idpUrl = PreferenceManager.getInstance().getStringValue(IDP, this.accountId, null);
        pusherUrl = PreferenceManager.getInstance().getStringValue(PUSHER, this.accountId, null);
        acCdnDomain = PreferenceManager.getInstance().getStringValue(AC_CDN_DOMAIN, this.accountId,
                null);
        leCdnDomain = PreferenceManager.getInstance().getStringValue(LE_CDN_DOMAIN, this.accountId,
                null);
        loggosUrl = PreferenceManager.getInstance().getStringValue(LOGGOS, this.accountId, null);
        swiftUrl = PreferenceManager.getInstance().getStringValue(SWIFT, this.accountId, null);
        msgHistUrl = PreferenceManager.getInstance().getStringValue(MSG_HIST, this.accountId, null);
        eventManagerUrl = PreferenceManager.getInstance().getStringValue(EVENT_MANAGER,
                this.accountId, null);
        acCdnVersion = PreferenceManager.getInstance().getStringValue(AC_CDN_VERSION_KEY,
                this.accountId, null);
        leCdnVersion = PreferenceManager.getInstance().getStringValue(LE_CDN_VERSION_KEY,
                this.accountId, null);

        // by default, full connection flow is required
        fullConnectionFlowRequired = PreferenceManager.getInstance().getBooleanValue(FULL_CONNECTION_FLOW_REQUIRED,
                this.accountId, true);

        // Auto messages default to off when no value was ever stored for the account.
        autoMessagesEnabled = PreferenceManager.getInstance().getBooleanValue(AUTO_MESSAGES_ENABLED, this.accountId, false);

    }

    @Override
    public boolean updateCsdsDomains(HashMap<String, String> domains) {

        boolean isNewDomain = false;

        // A null map is logged and returns false before any field changes, and the domains
        // listener is not notified.
        if(domains == null) {

            AppLogger.instance.error("ConnectionParamsCache", ErrorCodes.ERR_0000000F, "updateCsdsDomains: domains received are null");
            return false;
        }

        // Each key is checked on its own with no short-circuit, so every domain present in the map
        // is saved even after a change has been found. Example: cached IDP "a" and TOKENIZER null,
        // map gives IDP "b" and TOKENIZER "t": both are saved, and the result is true only because
        // of IDP.
        if (updateDomain(domains, ASYNC_MESSAGING_ENT, asyncMessagingUrl))
            isNewDomain = true;
        if (updateDomain(domains, TOKENIZER, tokenizerUrl))
            isNewDomain = true;
        if (updateDomain(domains, IDP, idpUrl))
            isNewDomain = true;
        if (updateDomain(domains, PUSHER, pusherUrl))
            isNewDomain = true;
        if (updateDomain(domains, AC_CDN_DOMAIN, acCdnDomain))
            isNewDomain = true;
        if (updateDomain(domains, LE_CDN_DOMAIN, leCdnDomain))
            isNewDomain = true;
        if (updateDomain(domains, LOGGOS, loggosUrl))
            isNewDomain = true;
        if (updateDomain(domains, SWIFT, swiftUrl))
            isNewDomain = true;
        if (updateDomain(domains, MSG_HIST, msgHistUrl))
            isNewDomain = true;
        if (updateDomain(domains, EVENT_MANAGER, eventManagerUrl))
            isNewDomain = true;

        // The listener gets the whole received map, including keys this class does not keep, and
        // only when ServiceFactory is initialized; otherwise the notification is skipped.
        if(ServiceFactory.instance.isInitialized()) {
            ServiceFactory.instance.getServices().getDomainsListener().onDomainsUpdated(domains);
        }

        return isNewDomain;
    }

    @Override
    public void setAcCdnVersion(String acCdnVersion) {
        // A null version is ignored, leaving the previous value in memory and in preferences.
        if (acCdnVersion != null) {
            PreferenceManager.getInstance().setStringValue(AC_CDN_VERSION_KEY,
                    this.accountId, acCdnVersion);
            this.acCdnVersion = acCdnVersion;
        }
    }

    @Override
    public void setLeCdnVersion(String leCdnVersion) {
        if (leCdnVersion != null) {
            PreferenceManager.getInstance().setStringValue(LE_CDN_VERSION_KEY,
                    this.accountId, leCdnVersion);
            this.leCdnVersion = leCdnVersion;
        }
    }

    @Override
    public boolean isComplete() {

        // SWIFT and EVENT_MANAGER are not required here; the other eight domains must all be
        // non-null.
        return asyncMessagingUrl != null && tokenizerUrl != null
                && idpUrl != null && pusherUrl != null
                && acCdnDomain != null && leCdnDomain != null
                && loggosUrl != null && msgHistUrl != null;
    }

    @Override
    public String getDomain(String domainName) {
        // A null domainName makes the string switch throw NullPointerException; an unrecognized
        // name returns null.
        switch (domainName) {
            case ASYNC_MESSAGING_ENT:
                return asyncMessagingUrl;
            case TOKENIZER:
                return tokenizerUrl;
            case IDP:
                return idpUrl;
            case PUSHER:
                return pusherUrl;
            case AC_CDN_DOMAIN:
                return acCdnDomain;
            case LE_CDN_DOMAIN:
                return leCdnDomain;
            case LOGGOS:
                return loggosUrl;
            case SWIFT:
                return swiftUrl;
            case MSG_HIST:
                return msgHistUrl;
            case EVENT_MANAGER:
                return eventManagerUrl;
            default:
                return null;
        }
    }

    @Override
    public boolean isCdnVersionUpToDate() {
        // If either version was never stored the check passes; once both exist, both must pass
        // isUpToDate.
        if (leCdnVersion != null && acCdnVersion != null) {
            return AppInfoUtils.isUpToDate(acCdnVersion) && AppInfoUtils.isUpToDate(leCdnVersion);
        }
        return true;
    }

    @Override
    public boolean isFullConnectionFlowRequired() {
        return fullConnectionFlowRequired;
    }

    @Override
    public void setFullConnectionFlowRequired(boolean fullFlowRequired) {
        // Defaults to true in the constructor when nothing was stored, and is persisted on every
        // set.
        this.fullConnectionFlowRequired = fullFlowRequired;
        PreferenceManager.getInstance().setBooleanValue(FULL_CONNECTION_FLOW_REQUIRED, this.accountId, fullFlowRequired);
    }

    @Override
    public boolean isAutoMessagesEnabled() {
        return autoMessagesEnabled;
    }

    @Override
    public void setAutoMessagesEnabled(boolean autoMessagesEnabled) {
        this.autoMessagesEnabled = autoMessagesEnabled;
        PreferenceManager.getInstance().setBooleanValue(AUTO_MESSAGES_ENABLED, this.accountId, autoMessagesEnabled);
    }

    /**
     * Saves the domain of the given key if the server result contains one
     *
     * @param newDomainHashMap - hashMap of server result
     * @param key - key of object at hashMap, it represents domain name.
     * @param currentDomain - domain currently cached for this key
     * @return true if an existing domain was replaced by a different one, false otherwise
     */
    private boolean updateDomain(HashMap<String, String> newDomainHashMap, String key, String currentDomain) {
        boolean isNewDomain = false;
        // A key missing from the map, or mapped to null, leaves both the field and the stored
        // preference unchanged.
        String newDomain = newDomainHashMap.get(key);

        if (newDomain != null) {

            // Written even when equal to the cached value, so preferences always hold the latest
            // server value.
            PreferenceManager.getInstance().setStringValue(key, this.accountId, newDomain);

            // found new domain
            if (currentDomain != null && !newDomain.equals(currentDomain)) {
                isNewDomain = true;
            }

            // set new domain to internal member
            switch (key) {
                case ASYNC_MESSAGING_ENT:
                    asyncMessagingUrl = newDomain;
                    break;
                case TOKENIZER:
                    tokenizerUrl = newDomain;
                    break;
                case IDP:
                    idpUrl = newDomain;
                    break;
                case PUSHER:
                    pusherUrl = newDomain;
                    break;
                case AC_CDN_DOMAIN:
                    acCdnDomain = newDomain;
                    break;
                case LE_CDN_DOMAIN:
                    leCdnDomain = newDomain;
                    break;
                case LOGGOS:
                    loggosUrl = newDomain;
                    break;
                case SWIFT:
                    swiftUrl = newDomain;
                    break;
                case MSG_HIST:
                    msgHistUrl = newDomain;
                    break;
                case EVENT_MANAGER:
                    eventManagerUrl = newDomain;
                    break;
            }
        }
        return isNewDomain;
    }
}
