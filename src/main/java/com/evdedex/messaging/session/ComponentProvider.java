/*
 * Exposes the session's shared controllers, store, helpers and user access. ModuleRegistry reads
 * them in its constructor to build its tasks, so they need to be available before a registry is
 * created.
 */
package com.evdedex.messaging.session;

import com.evdedex.messaging.ResponseResolver;
import com.evdedex.messaging.controller.AccountsController;
import com.evdedex.messaging.controller.ConnectionsController;
import com.evdedex.messaging.model.ConversationUtils;
import com.evdedex.messaging.model.UserDao;

/**
 * The session's components that its connection steps are built with.
 */
public interface ComponentProvider {

    ConnectionsController getConnectionsController();

    AccountsController getAccountsController();

    ResponseResolver getResponseResolver();

    com.evdedex.messaging.model.MessagingStore getStore();

    ConversationUtils getConversationUtils();

    UserDao getUsers();
}
