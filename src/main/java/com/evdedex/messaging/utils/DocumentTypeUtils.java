package com.evdedex.messaging.utils;

import com.evdedex.messaging.background.upload.DocumentType;
import com.evdedex.messaging.background.upload.FileExtensions;

import java.util.Locale;

public class DocumentTypeUtils {

    /**
     * True when the type's extension is one of the document extensions that may be shared.
     */
    public static boolean isSupportedDocument(DocumentType documentType) {
        // Null gives false. Locale.ROOT keeps the lowercasing the same on every device, for
        // example PDF becomes pdf.
        return documentType != null
                && FileExtensions.getDocumentExtensions().contains(documentType.name().toLowerCase(Locale.ROOT));
    }
}
