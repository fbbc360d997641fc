/*
 * Gathers what an upload needs: the base path, type, name and source, plus a URI, content type,
 * file type info, file path, extension, MIME type and chat message. Callers chain setters, then
 * call resolveFileInfo to fill the path, extension and MIME type from the URI. Several getters are
 * aliases over the base fields; for example, getFolderName and getTargetId both return path.
 */
package com.evdedex.messaging.background.upload;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.evdedex.infra.utils.FileType;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.messaging.network.http.UploadSource;

/**
 * Describes the file to upload. setUri must be called before resolveFileInfo.
 */
public class TaskBundle extends BackgroundTaskResult {
    private int contentType;
    private FileType fileTypeInfo;
    protected String fileMimeType;
    /**
     * Stored upper-case by resolveFileInfo, and it keeps its old value when the lookup returns
     * null.
     */
    protected String fileExtension;
    protected Uri fileUri;
    protected String filePath;
    /** The file's name, which the message shows as its caption. */
    protected String fileName;
    protected ChatMessage message;

    @Override
    public BackgroundTaskResult setSource(UploadSource source) {
        return withSource(source);
    }

    @Override
    public BackgroundTaskResult setPath(String path) {
        return withPath(path);
    }

    @Override
    public BackgroundTaskResult setType(String type) {
        return withType(type);
    }

    @Override
    public BackgroundTaskResult setName(String name) {
        return withName(name);
    }

    /**
     * Records the content type and derives the file path, extension and MIME type from the URI.
     * Throws NullPointerException if the uri is unset.
     */
    public TaskBundle resolveFileInfo(int contentType, Context context) {
        setContentType(contentType);
        // Overwrites any value given earlier through setFilePath with the URI's path component.
        filePath = this.fileUri.getPath();
        // For a URI ending in report.pdf this gives pdf, which is stored as PDF, and the MIME
        // lookup below is made with pdf, giving application/pdf.
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(this.fileUri.toString());
        if (fileExtension != null) {
            this.fileExtension = fileExtension.toUpperCase();
        }
        // Tests the field, not the local, so an extension from an earlier call is still looked up
        // when this URI gave none. The MIME table is keyed by lower-case extensions, hence
        // toLowerCase.
        if (this.fileExtension != null) {
            fileMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(this.fileExtension.toLowerCase());
        }
        return this;
    }

    /**
     * Calls super.setPath, not setPath: setPath is overridden to forward here, so calling it would
     * recurse without end. The other with* methods keep the same rule.
     */
    public TaskBundle withPath(String path) {
        super.setPath(path);
        return this;
    }

    public TaskBundle withType(String type) {
        super.setType(type);
        return this;
    }

    public TaskBundle withName(String name) {
        super.setName(name);
        return this;
    }

    public TaskBundle withSource(UploadSource source) {
        super.setSource(source);
        return this;
    }

    public TaskBundle setUri(Uri uri) {
        this.fileUri = uri;
        return this;
    }

    public TaskBundle setFileTypeInfo(FileType fileTypeInfo) {
        this.fileTypeInfo = fileTypeInfo;
        return this;
    }

    public TaskBundle setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public TaskBundle setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /**
     * Forwards to setFileName, so a subclass override of that setter also applies here.
     */
    public TaskBundle setFileNameFromUrl(String fileName) {
        return setFileName(fileName);
    }

    public TaskBundle setMessage(ChatMessage message) {
        this.message = message;
        return this;
    }

    /**
     * Same as withSource, under another name.
     */
    public TaskBundle setFileSource(UploadSource source) {
        return withSource(source);
    }

    public String getFilePath() {
        return filePath;
    }

    protected void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getContentType() {
        return contentType;
    }

    public FileType getFileTypeInfo() {
        return fileTypeInfo;
    }

    public String getMimeType() {
        return fileMimeType;
    }

    public String getExtension() {
        return fileExtension;
    }

    @Override
    public String getName() {
        return name;
    }

    public UploadSource getSource() {
        return source;
    }

    public Uri getUri() {
        return fileUri;
    }

    /** The brand's: the account the file goes to, whose folder keeps its local copy. */
    public String getFolderName() {
        return path;
    }

    /**
     * Same value as getFolderName: the base path field.
     */
    public String getTargetId() {
        return path;
    }

    public String getCaption() {
        return fileName;
    }

    public String getFileTypeName() {
        return type;
    }
}
