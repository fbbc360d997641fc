package com.evdedex.messaging.session;

import com.evdedex.messaging.ResponseResolver;
import com.evdedex.messaging.controller.AccountsController;
import com.evdedex.messaging.controller.ConnectionsController;
import com.evdedex.messaging.model.ConversationUtils;
import com.evdedex.messaging.model.UserDao;

/**
 * Method names differ from their types: getModules returns ConnectionsController, getSession
 * AccountsController, getSettings UserDao.
 */
public interface ComponentProvider {

    ConnectionsController getModules();

    AccountsController getSession();

    ResponseResolver getRouter();

    com.evdedex.messaging.model.MessagingStore getStore();

    ConversationUtils getTransport();

    UserDao getSettings();
}
