package com.evdedex.infra.model.types;

/** The consumer's chat state (typing and so on). */
public enum ChatState {
}
