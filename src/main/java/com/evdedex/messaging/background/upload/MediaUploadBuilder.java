/*
 * Adds a file name, an offset and a length to TaskBundle, through setters that return
 * MediaUploadBuilder for chaining.
 */
package com.evdedex.messaging.background.upload;

public class MediaUploadBuilder extends TaskBundle {
    /**
     * Hides TaskBundle's protected fileName; setFileName here overrides the inherited setter and
     * writes only this field.
     */
    private String fileName;
    private long offset;

    public long getLength() {
        return length;
    }

    private long length;

    public MediaUploadBuilder setLength(long length) {
        this.length = length;
        return this;
    }

    public MediaUploadBuilder setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public MediaUploadBuilder setOffset(long offset) {
        this.offset = offset;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

}
