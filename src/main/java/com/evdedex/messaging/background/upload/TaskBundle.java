package com.evdedex.messaging.background.upload;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.evdedex.infra.utils.FileType;
import com.evdedex.messaging.network.http.UploadSource;

/**
 * Describes the file to upload. setUri must be called before prepare.
 */
public class TaskBundle extends BackgroundTaskResult {
    private int chunkSize;
    private FileType fileTypeInfo;
    protected String mimeType;
    protected String extension;
    protected Uri uri;
    protected String path2;

    /**
     * Same redirect as in DocumentTaskParams: the inherited setters return this TaskBundle through
     * the withX methods.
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
     * Records the chunk size and derives path2, extension and MIME type from the URI. Throws
     * NullPointerException if uri is unset.
     */
    public TaskBundle prepare(int chunkSize, Context context) {
        setChunkSize(chunkSize);
        path2 = this.uri.getPath();
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(this.uri.toString());
        if (fileExtension != null) {
            // The extension is stored in upper case. For example, ".../photo.jpg" gives "JPG".
            extension = fileExtension.toUpperCase();
        }
        // Lowercased again for the lookup. If no extension was found, mimeType keeps its earlier
        // value.
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return this;
    }

    public TaskBundle withPath(String path) {
        // Must call super.setPath, not setPath, which would loop back here.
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
        this.uri = uri;
        return this;
    }

    public TaskBundle setFileTypeInfo(FileType fileTypeInfo) {
        this.fileTypeInfo = fileTypeInfo;
        return this;
    }

    public String getPath2() {
        return path2;
    }

    protected void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public FileType getFileTypeInfo() {
        return fileTypeInfo;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getExtension() {
        return extension;
    }

    @Override
    public String getName() {
        return name;
    }

    public UploadSource getSource() {
        return source;
    }

    public Uri getUri() {
        return uri;
    }
}
