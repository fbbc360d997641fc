/*
 * A publishable URL message whose payload is JSON text with snake_case keys for the original
 * message and URL, alongside title, description, image and site name fields. Its content is the
 * sanitized original message.
 */
package com.evdedex.publish.message;

import com.evdedex.infra.log.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMessage extends PublishMessage{

    @Override
    public Object getPayload () {
        return toJsonString();
    }

    private String originalMessage;
    private String originalUrl;
    private String siteNameUrl;
    private String title;
    private String description;
    private String imageUrl;

    public JsonMessage(String originalMessage, String originalUrl) {
        // Both arguments are trimmed, so neither may be null.
        this.originalMessage = originalMessage.trim();
        this.originalUrl = originalUrl.trim();
    }

    /**
     * Returns the text, not the object; a field left null adds no key, since put with a null value
     * removes the mapping.
     */
    public String toJsonString() {
        JSONObject fullMessage = new JSONObject();

        try {
            fullMessage.put("title", this.title);
            fullMessage.put("description", this.description);
            fullMessage.put("image_url", this.imageUrl);
            fullMessage.put("original_message", this.originalMessage);
            fullMessage.put("original_url_to_parse", this.originalUrl);
            fullMessage.put("site_name_url_to_parse", this.siteNameUrl);

        } catch (JSONException e) {
            AppLogger.instance.debug("JsonPublishMessage", "getMessage - Can't create URL message:");
        }

        return fullMessage.toString();
    }

    @Override
    public MessageType getType() {
        return MessageType.JSON;
    }

    @Override
    public String getContent() { return sanitize(originalMessage); }
}
