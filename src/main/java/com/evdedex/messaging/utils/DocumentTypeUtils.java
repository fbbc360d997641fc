package com.evdedex.messaging.utils;

import com.evdedex.messaging.background.filesharing.DocumentType;

public class DocumentTypeUtils {

    public static boolean isSupportedDocument(DocumentType documentType) {
        return documentType != null;
    }
}
