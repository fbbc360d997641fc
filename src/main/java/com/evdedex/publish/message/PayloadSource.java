package com.evdedex.publish.message;

/**
 * This interface serves as a placeholder for all types of information
 * that can be sent as the payload for a message.
 *
 */
public interface PayloadSource {

    /**
     * Return the payload that can be sent to the server.
     */
    Object getPayload ();

}
