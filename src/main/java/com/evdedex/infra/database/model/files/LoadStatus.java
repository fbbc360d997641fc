package com.evdedex.infra.database.model.files;

/**
 * Where a file's transfer stands; stored in the files table as its ordinal.
 */
public enum LoadStatus {
    /**
     * The ordinals are stored, so add new constants at the end and never reorder.
     */
    NOT_STARTED,
    PROCESSING,
    REQUESTING_URL,
    UPLOADING,
    COMPLETED,
    FAILED
}
