/*
 * Extends the base holder with a container name, a byte offset and length, a MIME type and an
 * Android Context, all set through chained setters. The four inherited setters are overridden to
 * forward to with* methods that return DocumentTaskParams, so a chain keeps access to the subclass
 * setters. Unset longs read as 0 and unset references as null.
 */
package com.evdedex.messaging.background.upload;

import android.content.Context;

import com.evdedex.messaging.network.http.UploadSource;

public class DocumentTaskParams extends BackgroundTaskResult {
    private String containerName;
    private long length;
    private long offset;
    private String mimeType;
    private Context mContext;

    /**
     * The signature still returns the base type, so a chain that continues from here sees only the
     * base setters; withSource keeps the subclass type.
     */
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
     * Calls super.setPath, not setPath: setPath is overridden to forward here, so calling it would
     * recurse until the stack overflows. The other three with* methods follow the same rule.
     */
    public DocumentTaskParams withPath(String path) {
        super.setPath(path);
        return this;
    }

    public DocumentTaskParams withType(String type) {
        super.setType(type);
        return this;
    }

    public DocumentTaskParams withSource(UploadSource source) {
        super.setSource(source);
        return this;
    }

    public DocumentTaskParams withName(String name) {
        super.setName(name);
        return this;
    }

    public DocumentTaskParams setContainerName(String containerName) {
        this.containerName = containerName;
        return this;
    }

    public DocumentTaskParams setLength(long length) {
        this.length = length;
        return this;
    }

    public DocumentTaskParams setOffset(long offset) {
        this.offset = offset;
        return this;
    }

    public DocumentTaskParams setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public DocumentTaskParams setContext(Context context) {
        this.mContext = context;
        return this;
    }

    @Override
    public String getPath() {
        return path;
    }

    public String getContainerName() {
        return containerName;
    }

    /**
     * Returns the same field as getContainerName.
     */
    public String getFolderName() {
        return containerName;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getName() {
        return name;
    }

    public UploadSource getSource() {
        return source;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Context getContext() {
        return mContext;
    }
}
