package com.evdedex.messaging.background.image;

import com.evdedex.infra.utils.ImageUtils;
import com.evdedex.messaging.background.BackgroundTask;
import com.evdedex.messaging.background.upload.DocumentTaskParams;

public class ImageDownloadTask extends BackgroundTask{

    public ImageDownloadTask(DocumentTaskParams params) {
        super(params);
    }

    /**
     * Save image byte[] to disk.
     *
     * @param byteArray byte[] to write to disk
     * @return String of the saved file's path
     */
    @Override
    protected String saveToDisk(byte[] byteArray) {
        // Saved at full size in the task's folder; the returned value is whatever path ImageUtils
        // reports.
        return ImageUtils.saveImageToDisk(params.getContext(), byteArray, params.getFolderName(), ImageUtils.ImageSize.FULL, null);
    }
    
}
