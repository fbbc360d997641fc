/*
 * Pages through the message-history search API for an account's closed conversations and returns
 * them together. The constructor clamps the time window and answers at once when the window is
 * empty or too old; otherwise it builds the first page URL. execute sends that URL with the
 * account's token and headers and sets the controller's loading flag. Each response adds its
 * conversations to a shared list, and if the page has a nextUrl it stores that URL and calls
 * execute again. One instance therefore collects all pages and calls the callback when the last
 * page or a failure ends the run.
 */
package com.evdedex.messaging.timeout.request;

import android.net.Uri;
import android.text.TextUtils;

import com.evdedex.conversation.data.ConversationSnapshot;
import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.Task;
import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.http.HttpHandler;
import com.evdedex.infra.network.http.request.GetRequest;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.model.ConversationsPage;

import java.util.ArrayList;

public class IncaGetConversationsListRequest implements Task {
    protected final MessagingComponents controller;
    private final long startFrom;
    private String requestUrl;
    private String accountId;
    /**
     * One instance covers one run: pages from every execute call are appended here and never
     * cleared.
     */
    private ArrayList<ConversationSnapshot> conversations = new ArrayList<>();
    private ResultCallback<ArrayList<ConversationSnapshot>, Exception> callback;
    private long startTo;

    /**
     * offset only goes into the first URL; later pages use the server's nextUrl as given.
     */
    public IncaGetConversationsListRequest(MessagingComponents controller, String accountId, long startFrom,
                                           long startTo, long offset, ResultCallback<ArrayList<ConversationSnapshot>, Exception> callback) {
        this.accountId = accountId;
        this.controller = controller;
        this.callback = callback;

        // in INCA history startFrom should be greater than 13 months ago.
        long invalidTime = System.currentTimeMillis() - 34070400000L;

        // For example, a startFrom of 0 is raised to the cutoff, so the query never reaches
        // further back than it.
        if (startFrom < invalidTime) {
            startFrom = invalidTime;
        }
        this.startFrom = startFrom;
        this.startTo = startTo;
        // startTo is checked against the cutoff on its own. If it is older, the callback gets an
        // empty list at once and requestUrl stays null, so a later execute does nothing.
        if (this.startTo < invalidTime) {
            startTo = invalidTime;
            this.startTo = startTo;
            AppLogger.INSTANCE.warning("IncaGetConversationsListRequest", "Got startTo that is older than 13 months ago. aborting...");
            callback.onSuccess(new ArrayList<ConversationSnapshot>(){});
            return;
        } else if (this.startTo == this.startFrom) {
            AppLogger.INSTANCE.warning("IncaGetConversationsListRequest", "start to == start from , no need to bring data");
            callback.onSuccess(new ArrayList<ConversationSnapshot>(){});
            return;
        }

        String domain = controller.accountsController.getAccountSetting(this.accountId, "msgHist");

        // Without a msgHist domain, requestUrl stays null: the callback gets an error here and
        // execute does nothing.
        if (TextUtils.isEmpty(domain)) {
            callback.onError(new Exception("No msgHist domain"));
        } else {
            // Get INCA conversation list
            String url = String.format("https://%s/messaging_history/api/account/%s/conversations/consumer/metadata/%s", domain, this.accountId, "search");
            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter("state", "close");
            // startFrom here is the clamped value; startTo is used as passed, since reaching this
            // point means it was not older than the cutoff.
            builder.appendQueryParameter("startFrom", String.valueOf(startFrom));
            builder.appendQueryParameter("startTo", String.valueOf(startTo));
            builder.appendQueryParameter("offset", String.valueOf(offset));
            // Each page asks for up to 100 closed conversations, sorted by start time with the
            // newest first.
            builder.appendQueryParameter("limit", String.valueOf(100));
            builder.appendQueryParameter("sort", "start:desc");
            builder.appendQueryParameter("source", "SDK_Android_History");
            this.requestUrl = builder.build().toString();
        }
    }

    @Override
    public void execute() {
        if (TextUtils.isEmpty(requestUrl)) {
            AppLogger.INSTANCE.debug("IncaGetConversationsListRequest", "mRequestUrl is empty");
            return;
        }


        // A missing account fails before the loading flag is set.
        if (controller.accountsController.getAccount(accountId) == null) {
            AppLogger.INSTANCE.debug("IncaGetConversationsListRequest", "mAccountsController is empty");
            callback.onError(new Exception("No account"));
            return;
        }
        // Set loading flag to indicate we are in inca conversation list
        controller.setLoading(true);

        AppLogger.INSTANCE.debug("IncaGetConversationsListRequest", "Getting inca conversation list url " + requestUrl);

        GetRequest request = new GetRequest(requestUrl);

        request.addHeader("Authorization", "Bearer " + controller.accountsController.getAccount(accountId).getAccessToken());
        request.setHeaders(controller.accountsController.getHeaders(accountId));
        request.setTimeout(30000);

        request.setCallback(new ResultCallback<String, Exception>() {

            @Override
            public void onSuccess(String result) {
                try {

                    AppLogger.INSTANCE.debug("IncaGetConversationsListRequest", "onSuccess with INCA history response details " + result);

                    if (TextUtils.isEmpty(result)) {
                        // Set loading flag to indicate we finished fetching inca conversation list
                        controller.setLoading(false);
                        callback.onError(new Exception("Empty response"));
                        return;
                    }

                    // A parsing exception is caught below; it clears the loading flag and goes to
                    // onError even when earlier pages succeeded, unlike a transport failure.
                    ConversationsPage conversationsPage = new ConversationsPage(result);

                    if (conversationsPage.getConversations() == null) {
                        // Set loading flag to indicate we finished fetching inca conversation list
                        controller.setLoading(false);
                        callback.onError(new Exception("Empty conversation list from INCA"));
                        return;
                    }

                    AppLogger.INSTANCE.debug("IncaGetConversationsListRequest", "onSuccess with INCA history: got " + conversationsPage.getConversations().size()
                            + " num of total conversations: " + conversationsPage.getTotal());

                    // add conversations
                    conversations.addAll(conversationsPage.getConversations());

                    // if more pages exist , start another request to bring more results
                    if (!TextUtils.isEmpty(conversationsPage.nextUrl)) {
                        // The next page is fetched by this same instance, so its conversations
                        // append to the list. The recursion ends when a page has no nextUrl or a
                        // step fails.
                        requestUrl = conversationsPage.nextUrl;
                        AppLogger.INSTANCE.debug("IncaGetConversationsListRequest", "More results available, sending next request...");
                        execute();
                    } else {
                        // Set loading flag to indicate we finished fetching inca conversation list
                        controller.setLoading(false);

                        // send callback
                        callback.onSuccess(conversations);
                    }
                } catch (Exception e) {
                    // Set loading flag to indicate we finished fetching inca conversation list
                    controller.setLoading(false);
                    AppLogger.INSTANCE.errorThrowable("IncaGetConversationsListRequest", ErrorCodes.ERR_000000C4, "Error parsing inca conversation list.", e);
                    callback.onError(e);
                }
            }

            @Override
            public void onError(Exception error) {
                AppLogger.INSTANCE.errorThrowable("IncaGetConversationsListRequest", ErrorCodes.ERR_000000C5, "Exception running inca conversation list.", error);
                // Set loading flag to indicate we finished fetching inca conversation list
                controller.setLoading(false);

                // For example, if page 2 of 3 fails in transport, the callback still receives page
                // 1's conversations as a success. Only a failure with nothing gathered yet is
                // reported as an error.
                if (conversations.isEmpty()) {
                    // send callback
                    callback.onError(error);
                } else {
                    // if we had some responses before we got an error
                    callback.onSuccess(conversations);
                }
            }
        });

        HttpHandler.execute(request);
    }
}
