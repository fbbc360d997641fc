/*
 * Declares what a dialog data provider offers: dialog events, lifecycle calls, dialog and user
 * lookups, and file loading.
 */
package com.evdedex.messaging.model;

import com.evdedex.infra.database.DbCommand;
import com.evdedex.infra.model.types.ChatState;
import com.evdedex.messaging.task.DialogQueryRequest.ConversationSource;

import java.util.ArrayList;

public interface DialogDataSource
{
    void sendDialogEvent(ChatState dialogEvent, ConversationSource fromServer, String dialogId);

    void stop();

    void onPause();

    void clearAll();

    /**
     * Returns a DbCommand that the caller runs to get the file list, not the list itself.
     */
    public DbCommand<ArrayList<FileEntry>> loadFilesAsync(ConversationSource fromServer, String dialogId, int start, long offset, long count);

    String getDialogId(String brandId);

    UserProfile getUser(String id);

    DialogEntity getDialog(String dialogId);

    boolean isConnected();
}
