/*
 * Writes a downloaded document's bytes into app-private storage as the disk step of a
 * BackgroundTask. The constructor captures the document type and the subfolder named in the
 * params. saveToDisk then builds the folder path under the app's files directory and creates it if
 * needed. It picks a fresh id-based file name whose extension comes from the type, then writes the
 * bytes. It returns the absolute path on success, or null when the file cannot be opened or
 * written.
 */
package com.evdedex.messaging.background.document;

import com.evdedex.infra.InfraCore;
import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.utils.IdGenerator;
import com.evdedex.messaging.background.BackgroundTask;
import com.evdedex.messaging.background.upload.DocumentTaskParams;
import com.evdedex.messaging.background.upload.DocumentType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Task in order to handle download document.
 */
public class DownloadDocumentTask extends BackgroundTask {

    private final static String TAG = "DownloadDocumentTask";
    /**
     * Relative segment joined between the files directory and the per-task subfolder; it is
     * static, so every instance shares it.
     */
    private static String documentsDir = "documents/";
    private File filesDir;
    private DocumentType documentType;
    private String subFolder;

    public DownloadDocumentTask(DocumentTaskParams params, DocumentType documentType) {
        super(params);
        this.documentType = documentType;
        // Resolved once at construction, so the application context held by InfraCore must be
        // available before the task is built.
        filesDir = InfraCore.instance.getApplicationContext().getFilesDir();
        subFolder = params.getFolderName();
    }

    /**
     * Save document byte[] to disk.
     *
     * @param byteArray byte[] to write to disk
     * @return String of absolute path
     */
    @Override
    protected String saveToDisk(byte[] byteArray) {
        return saveByteArrayToDisk(byteArray);
    }

    /**
     * Save document byte[] to disk
     *
     * @param byteArray byte[] to write to disk
     * @return String of absolute path
     */
    private String saveByteArrayToDisk(byte[] byteArray) {

        // Each call generates a new id-based name, so saving the same bytes twice produces two
        // separate files rather than overwriting one.
        File filePath = new File(getDocumentsFolder(), getFileName(documentType));

        AppLogger.INSTANCE.debug(TAG, "saveByteArrayToDisk: filePath: " + filePath.getAbsolutePath());

        // try-with-resources closes the stream on both the success and the failure paths.
        try (FileOutputStream fos = new FileOutputStream(filePath)){
            fos.write(byteArray);
        } catch (FileNotFoundException fileNotFoundException) {
            AppLogger.INSTANCE.error(TAG, ErrorCodes.ERR_000000B3, "saveByteArrayToDisk: File not found", fileNotFoundException);
            return null;
        } catch (IOException e) {
            AppLogger.INSTANCE.error(TAG, ErrorCodes.ERR_000000B4, "saveByteArrayToDisk: IOException", e);
            return null;
        }

        AppLogger.INSTANCE.debug(TAG, "saveByteArrayToDisk: file absolute path: " + filePath.getAbsolutePath());

        return filePath.getAbsolutePath();
    }

    private String getFileName(DocumentType documentType) {
        String fileName;

        // Only PPTX, DOCX and XLSX get their own extension; every other type falls through to
        // .pdf, so a DOCX type yields a name like <id>.docx.
        switch (documentType) {
            case PPTX:
                fileName = IdGenerator.newId() + ".pptx";
                break;
            case DOCX:
                fileName = IdGenerator.newId() + ".docx";
                break;
            case XLSX:
                fileName = IdGenerator.newId() + ".xlsx";
                break;
            default:
                fileName = IdGenerator.newId() + ".pdf";
                break;
        }

        return fileName;
    }

    private String getDocumentsFolder() {
        // The path is filesDir, then documents/, then an extra separator, then subFolder.
        final File file = new File(filesDir + "/" + documentsDir + "/" + subFolder);

        // mkdirs also creates any missing parent folders; a false result means the folder still
        // does not exist, so the error is logged and null is returned.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                AppLogger.INSTANCE.error(TAG, ErrorCodes.ERR_000000B5, "getDocumentsFolder: /documents folder could not be created");
                return null;
            }
        }

        return file.getPath();
    }

}
