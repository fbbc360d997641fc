package com.evdedex.messaging.session;

import java.util.HashMap;

public interface ConnectionParams {

    /**
     * These names are both preference keys and keys of the server domain map, so renaming one
     * changes what is stored and looked up.
     */
    String ASYNC_MESSAGING_ENT = "asyncMessagingEnt";
    String TOKENIZER = "tokenizer";
    String IDP = "idp";
    String PUSHER = "pusher";
    String AC_CDN_DOMAIN = "acCdnDomain";
    String LE_CDN_DOMAIN = "leCdnDomain";
    String LOGGOS = "loggos";
    String SWIFT = "swift";
    String MSG_HIST = "msgHist";
    String EVENT_MANAGER = "eventManager";
    /**
     * Hold the ac and le CDN versions; they are kept apart from the domain keys.
     */
    String AC_CDN_VERSION_KEY = "ac_cdn_version_key";
    String LE_CDN_VERSION_KEY = "le_cdn_version_key";

    /**
     * Boolean flags stored per account under these keys.
     */
    String FULL_CONNECTION_FLOW_REQUIRED = "full_connection_flow_required_key";
    String AUTO_MESSAGES_ENABLED = "auto_messages_enabled_key";


    /**
     * updates the cached domain
     * @param domains - new domains values as received from the server
     * @return true - if at least one of the cached domains was changed
     */
    boolean updateCsdsDomains(HashMap<String, String> domains);

    void setAcCdnVersion(String version);

    void setLeCdnVersion(String version);

    /**
     * checks if all required domains are not null
     * @return true if isComplete, false otherwise
     */
    boolean isComplete();

    String getDomain(String domainName);

    boolean isCdnVersionUpToDate();

    boolean isFullConnectionFlowRequired();

    void setFullConnectionFlowRequired(boolean fullFlowRequired);

    boolean isAutoMessagesEnabled();

    void setAutoMessagesEnabled(boolean autoMessagesEnabled);

}
