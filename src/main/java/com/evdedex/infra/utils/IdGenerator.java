package com.evdedex.infra.utils;

import java.util.UUID;

/**
 * Ids for the events that the SDK creates.
 */
public class IdGenerator {

    public static String newId() {
        return UUID.randomUUID().toString();
    }
}
