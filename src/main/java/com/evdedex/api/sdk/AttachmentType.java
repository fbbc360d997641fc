/*
 * Three attachment kinds, declared with no fields or methods.
 */
package com.evdedex.api.sdk;

public enum AttachmentType {
    PHOTO_SHARING,
    DOCUMENT_SHARING,
    VOICE_RECORDING
}
