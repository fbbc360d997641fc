package com.evdedex.infra.messaging_ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.configuration.Configuration;
import com.evdedex.infra.model.types.ChatState;
import com.evdedex.infra.network.http.HttpHandler;
import com.evdedex.infra.network.http.request.GetRequest;
import com.evdedex.infra.utils.MaskedMessage;
import com.evdedex.infra.utils.UrlUtils;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.command.DialogUpdateCommand;
import com.evdedex.messaging.command.ResendURLMessageCommand;
import com.evdedex.messaging.command.SendDialogCommand;
import com.evdedex.messaging.command.SendMessageCommand;
import com.evdedex.messaging.command.SendMessageWithURLCommand;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.resources.ResourceIds.StringIds;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

/**
 * The conversation screen's side of what the consumer types: the consumer's chat state while the
 * input holds text, the masking of a sent text, the page of a sent link (its title, description,
 * image and site name), and a failed message sent again when its bubble is tapped.
 */
public class ConsumerInputHost implements TextWatcher {

    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * The two lookaheads let property/name and content come in either order. Group 1 is the og
     * name, group 2 the quote, and group 3 the content up to the same quote. \w+ stops at ':', so
     * "og:image:width" does not match and can't overwrite "image".
     */
    private static final Pattern OG_TAG = Pattern.compile("<meta(?=[^>]*\\s(?:property|name)\\s*=\\s*[\"']og:(\\w+)[\"'])"
            + "(?=[^>]*\\scontent\\s*=\\s*([\"'])(.*?)\\2)[^>]*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final ConversationActivity screen;
    private final MessagingComponents components;
    private final String brandId;
    /**
     * Starts ACTIVE, so an input that stays empty sends no chat state.
     */
    private ChatState chatState = ChatState.ACTIVE;

    ConsumerInputHost(ConversationActivity screen, MessagingComponents components, String brandId) {
        this.screen = screen;
        this.components = components;
        this.brandId = brandId;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    /** COMPOSING while the input holds text, ACTIVE once it is emptied or sent; only a change is sent. */
    @Override
    public void afterTextChanged(Editable text) {
        ChatState state = text.length() == 0 ? ChatState.ACTIVE : ChatState.COMPOSING;
        if (state != chatState) {
            chatState = state;
            new SendDialogCommand(components.conversationUtils, brandId, state).execute();
        }
    }

    /**
     * Sends the text masked; a text with a link goes with its page's title, description, image and
     * site name once the page is read, and as a plain message when the page can't be read.
     */
    void send(String text) {
        MaskedMessage message = mask(text);
        String url = UrlUtils.findUrl(message.getDbMessage());
        // HttpUrl.parse returns null for anything but an http or https URL; such a text goes as a
        // plain message.
        if (url == null || HttpUrl.parse(url) == null) {
            new SendMessageCommand(components, brandId, brandId, message).execute();
            return;
        }
        GetRequest request = new GetRequest(url);
        request.setCallback(new ResultCallback<String, Exception>() {
            @Override
            public void onSuccess(String page) {
                // Both outcomes send from the UI thread.
                screen.runOnUiThread(() -> sendWithPage(message, url, page));
            }

            @Override
            public void onError(Exception error) {
                screen.runOnUiThread(() -> new SendMessageCommand(components, brandId, brandId, message).execute());
            }
        });
        HttpHandler.send(request);
    }

    /** The page's og: title (else its title element), description, image and site name go with the text. */
    private void sendWithPage(MaskedMessage message, String url, String page) {
        Map<String, String> og = new HashMap<>();
        Matcher tag = OG_TAG.matcher(page);
        while (tag.find()) {
            // The first tag of each og name wins.
            if (!og.containsKey(tag.group(1))) {
                og.put(tag.group(1), tag.group(3));
            }
        }
        Matcher title = TITLE.matcher(page);
        // The title element is used only when there is no og:title. It is trimmed; og contents are
        // not.
        if (!og.containsKey("title") && title.find()) {
            og.put("title", title.group(1).trim());
        }
        new SendMessageWithURLCommand(components, brandId, brandId, message, url, og.get("title"), og.get("description"),
                og.get("image"), og.get("site_name")).execute();
    }

    /**
     * The text masked by the app's regexes: real-time masking hides what matches on the device and
     * the server, client-only masking from the server alone. A masked message's raw form is the
     * system message of its kind. Empty regexes mask nothing.
     */
    static MaskedMessage mask(String text) {
        String stored = mask(text, StringIds.real_time_masking_regex, StringIds.real_time_mask_character);
        // Client-only masking runs on the already real-time-masked text, so the sent text carries
        // both maskings.
        String sent = mask(stored, StringIds.client_only_masking_regex, StringIds.client_only_mask_character);
        if (sent.equals(text)) {
            return new MaskedMessage(text, text, text, false);
        }
        // Chooses the notice: if real-time masking changed nothing, only client-only masking
        // applied. For example, a match of only the client-only regex leaves stored equal to text
        // and gives the client-only notice.
        String notice = Configuration.getString(stored.equals(text) ? StringIds.lp_system_message_client_only_masked : StringIds.lp_system_message_real_time_masked);
        return new MaskedMessage(notice, stored, sent, true);
    }

    private static String mask(String text, int regexId, int characterId) {
        String regex = Configuration.getString(regexId);
        // No regex configured means no masking, and no mask character is read.
        if (regex.isEmpty()) {
            return text;
        }
        String character = Configuration.getString(characterId);
        Matcher matcher = Pattern.compile(regex).matcher(text);
        StringBuffer masked = new StringBuffer();
        while (matcher.find()) {
            // Each match becomes the mask character repeated once per matched char: "1234" with
            // "*" gives "****". quoteReplacement keeps a '$' or '\' in the character literal.
            matcher.appendReplacement(masked, Matcher.quoteReplacement(TextUtils.join("", Collections.nCopies(matcher.group().length(), character))));
        }
        return matcher.appendTail(masked).toString();
    }

    /**
     * Sends the consumer's failed message again in its own row, masked as a sent text is: a link
     * message through ResendURLMessageCommand, any other through DialogUpdateCommand.
     */
    public void resend(ChatMessage message) {
        String text = mask(message.getText()).getServerMessage();
        DialogUpdateCommand command = linkMessage(message.getText()) != null
                ? new ResendURLMessageCommand(components, message.getDialogId(), brandId, text, null)
                : new DialogUpdateCommand(components, message.getDialogId(), brandId, text, null);
        // The command carries the failed message's event id.
        command.setEventId(message.getEventId()).execute();
    }

    /** The text that a consumer's bubble shows: a link message's original text and its page's title. */
    public static String shownText(String text) {
        JSONObject link = linkMessage(text);
        if (link == null) {
            return text;
        }
        String title = link.optString("title");
        // {"message_with_url":{"original_message":"see this","title":"T"}} shows "see this\nT";
        // without a title, just "see this".
        return link.optString("original_message") + (title.isEmpty() ? "" : "\n" + title);
    }

    /** The fields of a link message, {"message_with_url": {...}}; null for any other text. */
    private static JSONObject linkMessage(String text) {
        // A text that isn't a JSON object is skipped without parsing; a JSON whose
        // message_with_url is missing or not an object also gives null.
        if (text == null || !text.startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(text).optJSONObject("message_with_url");
        } catch (JSONException e) {
            return null;
        }
    }
}
