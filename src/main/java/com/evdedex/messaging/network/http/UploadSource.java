package com.evdedex.messaging.network.http;

import java.util.List;

/**
 * Where a file's bytes go: the header lines ("Name: value") that its upload and download requests
 * carry.
 */
public class UploadSource {

    /**
     * The caller's list is held as given, so later changes to it show here.
     */
    public final List<String> settings;

    public UploadSource(List<String> settings) {
        this.settings = settings;
    }
}
