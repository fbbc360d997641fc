package com.evdedex.infra.files.preview.state;

/**
 * Where a shared file's picture stands: still on its way, at hand, or failed.
 */
public enum FilePreviewState {
    /**
     * The picture is not at hand yet. The other two constants are the outcomes.
     */
    IN_PROGRESS,
    DONE,
    PREVIEW_ERROR
}
