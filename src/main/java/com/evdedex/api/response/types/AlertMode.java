/*
 * Five alert modes, declared with no fields, values or methods.
 */
package com.evdedex.api.response.types;

public enum AlertMode {

    CUSTOM,

    NORMAL,

    PRIORITIZED,

    URGENT,

    NIGHT;
}
