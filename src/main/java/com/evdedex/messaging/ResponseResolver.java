/*
 * Contract for mapping a supported response message to a failure reason.
 */
package com.evdedex.messaging;

import com.evdedex.infra.model.types.ChatState;

public interface ResponseResolver {

    boolean isSupported(String message);

    FailureReason resolve(String str, String str2, ChatState callback);
}
