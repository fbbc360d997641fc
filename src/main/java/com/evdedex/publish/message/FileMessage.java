/*
 * A publishable file message made of caption, relative path, file type and preview, built from
 * values or from a received JSON object. Its payload is a JSON object rebuilt from those fields,
 * and its content is the sanitized caption.
 */
package com.evdedex.publish.message;

import com.evdedex.infra.log.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class FileMessage extends PublishMessage {

    @Override
    public Object getPayload () {
        return toJson();
    }

    public FileMessage(String caption, String relativePath, String fileType, String preview) {
        this.caption = caption;
        this.relativePath = relativePath;
        this.fileType = fileType;
        this.preview = preview;
    }

    public FileMessage(JSONObject fileMessageJsonObject) {
        // A null object leaves all fields null; missing keys become empty strings through
        // optString, and the caption is trimmed.
        if (fileMessageJsonObject != null) {
            this.caption =  fileMessageJsonObject.optString("caption");
            this.caption = this.caption.trim();
            this.relativePath = fileMessageJsonObject.optString("relativePath");
            this.fileType = fileMessageJsonObject.optString("fileType");
            this.preview = fileMessageJsonObject.optString("preview");
        }
    }

    /**
     * Builds a new object on each call from the four fields.
     */
    public JSONObject toJson() {
        JSONObject message = new JSONObject();

        try {
            message.put("caption", this.caption);
            message.put("relativePath", this.relativePath);
            message.put("fileType", this.fileType);
            message.put("preview", this.preview);

        } catch (JSONException e) {
            AppLogger.instance.debug("FilePublishMessage", "Can't create file message:");
        }

        return message;
    }

    private String caption;
    private String relativePath;
    private String fileType;
    private String preview;

    @Override
    public MessageType getType() {
        return MessageType.FILE;
    }

    @Override
    public String getContent() {
        // Only the caption is content; the path and type travel in the payload.
        return sanitize(caption);
    }

    public String getRelativePath() {
        return relativePath;
    }

    public String getFileType() { return fileType; }

    public String getPreview() {
        return preview;
    }

}
