/*
 * Holds the four values that describe an upload: path, type, name and source. Each is set through
 * a setter that returns the same object, so calls can chain, and subclasses override these setters
 * to keep their own return type.
 */
package com.evdedex.messaging.background.upload;

import com.evdedex.messaging.network.http.UploadSource;

public class BackgroundTaskResult {
    protected String path;
    protected String type;
    protected String name;
    protected UploadSource source;

    public BackgroundTaskResult setPath(String path) {
        this.path = path;
        return this;
    }

    public BackgroundTaskResult setType(String type) {
        this.type = type;
        return this;
    }

    public BackgroundTaskResult setName(String name) {
        this.name = name;
        return this;
    }

    public BackgroundTaskResult setSource(UploadSource source) {
        this.source = source;
        return this;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
