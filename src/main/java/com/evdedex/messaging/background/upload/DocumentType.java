package com.evdedex.messaging.background.upload;

/**
 * The document kinds that can be shared, one for each of FileExtensions' document extensions.
 */
public enum DocumentType {
    PDF, DOCX, XLSX, PPTX;

    /**
     * The type of a file type or extension such as "pdf", in any case; null for any other.
     */
    public static DocumentType fromString(String fileType) {
        for (DocumentType type : values()) {
            // Matches the constant name in any case, so "pdf", "Pdf" and "PDF" all give PDF; a
            // null argument matches none.
            if (type.name().equalsIgnoreCase(fileType)) {
                return type;
            }
        }
        return null;
    }
}
