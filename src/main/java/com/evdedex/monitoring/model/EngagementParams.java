/*
 * Holds key-name strings for engagement data as static fields. They are static but not final, so
 * an assignment anywhere changes the key that every later reader in the process sees.
 */
package com.evdedex.monitoring.model;

public class EngagementParams {

    public static String sessionIdKey = "sessionId";
    public static String visitorIdKey = "visitorId";
    public static String pageIdKey = "pageId";
    public static String engagementDetailsKey = "engagementDetails";
    public static String campaignIdKey = "campaignId";
    public static String engagementIdKey = "engagementId";
    public static String engagementRevisionKey = "engagementRevision";
    public static String contextIdKey = "contextId";
    public static String conversationIdKey = "conversationId";
    public static String statusKey = "status";
    public static String connectorIdKey = "connectorId";
    public static String languageKey = "language";

}
