package com.evdedex.infra.model.types;

/** A participant's chat state: typing (COMPOSING) or not (ACTIVE). */
public enum ChatState {
    /**
     * ACTIVE is declared first, so its ordinal is 0 and COMPOSING's is 1.
     */
    ACTIVE, COMPOSING
}
