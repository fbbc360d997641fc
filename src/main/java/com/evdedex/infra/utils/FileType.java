package com.evdedex.infra.utils;

/**
 * The groups of files that can be shared (see FileExtensions).
 */
public enum FileType {
    /**
     * The only kinds of shared file that are told apart.
     */
    IMAGE, AUDIO, DOCUMENT
}
