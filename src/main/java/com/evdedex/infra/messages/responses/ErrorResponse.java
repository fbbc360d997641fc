package com.evdedex.infra.messages.responses;

/** What a server answered when a request failed. */
public class ErrorResponse {
}
