/*
 * Keeps fixed lowercase extension lists for images, audio and documents, and offers each one
 * either as a List or as a single quoted, comma-separated string.
 */
package com.evdedex.messaging.background.upload;

import java.util.Arrays;
import java.util.List;

public class FileExtensions {

    private static String[] imageExtensions = new String[]{"jpg", "jpeg", "png", "gif"};
    private static String[] audioExtensions = new String[]{"m4a", "acc", "mp3"};
    private static String[] documentExtensions = new String[]{"docx", "pdf", "xlsx", "pptx"};

    /**
     * Arrays.asList gives a fixed-size view backed by the static array, so add or remove throws
     * UnsupportedOperationException and set writes through into the shared list.
     */
    public static List<String> getImageExtensions() {
        return Arrays.asList(imageExtensions);
    }

    public static List<String> getDocumentExtensions() {
        return Arrays.asList(documentExtensions);
    }

    public static List<String> getAudioExtensions() {
        return Arrays.asList(audioExtensions);
    }

    public static String getImageExtensionsQuoted() {
        return quote(imageExtensions);
    }

    public static String getAudioExtensionsQuoted() {
        return quote(audioExtensions);
    }

    public static String getDocumentExtensionsQuoted() {
        return quote(documentExtensions);
    }

    /**
     * Wraps each entry in single quotes and puts a comma only between entries, so {"jpg","png"}
     * gives 'jpg','png', and the image list gives 'jpg','jpeg','png','gif'.
     */
    private static String quote(String[] extensions) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < extensions.length; ++i) {
            String ext = extensions[i];
            result.append("'");
            result.append(ext);
            result.append("'");
            if (i < extensions.length-1){
                result.append(",");
            }
        }
        return result.toString();
    }


}
