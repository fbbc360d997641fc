package com.evdedex.messaging.background.filesharing;

/**
 * The document files that a conversation shares, by extension.
 */
public enum DocumentType {
    PDF,
    PPTX,
    DOCX,
    XLSX;

    /**
     * The type of an extension such as "pdf"; null for any other.
     */
    public static DocumentType fromString(String extension) {
        for (DocumentType type : values()) {
            if (type.name().equalsIgnoreCase(extension)) {
                return type;
            }
        }
        return null;
    }
}
