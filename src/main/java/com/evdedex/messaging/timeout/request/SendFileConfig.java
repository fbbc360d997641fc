package com.evdedex.messaging.timeout.request;

import java.util.List;

/**
 * Where SendFileRestRequest posts: the REST host, the account and conversation, and the header
 * lines ("Name: value") that go with it.
 */
public class SendFileConfig {

    public final String host;
    public final String accountId;
    public final String conversationId;
    public final List<String> headers;

    public SendFileConfig(String host, String accountId, String conversationId, List<String> headers) {
        this.host = host;
        this.accountId = accountId;
        this.conversationId = conversationId;
        // The list is kept as passed, not copied, so later changes by the caller show here.
        this.headers = headers;
    }
}
