/*
 * Keeps a separate id array for each of the six ParticipantRole values. get and set map a role to
 * its array. addParticipants builds a longer copy and stores it back, and getParticipantIds
 * concatenates all arrays in enum order.
 */
package com.evdedex.conversation.data;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The participants of a conversation or dialog, by role.
 */
public class ParticipantInfo {

    public enum ParticipantRole {
        CONSUMER, AGENT, ASSIGNED_AGENT, MANAGER, READER, CONTROLLER;

        /**
         * Ignores case; null for an unknown role.
         */
        public static ParticipantRole fromString(String role) {
            // Matches case-insensitively, so "assigned_agent" gives ASSIGNED_AGENT. A null
            // argument matches nothing and returns null.
            for (ParticipantRole value : values()) {
                if (value.name().equalsIgnoreCase(role)) {
                    return value;
                }
            }
            return null;
        }

        /**
         * The exact constant name; null for an unknown one.
         */
        public static ParticipantRole fromName(String name) {
            // Matches case-sensitively, so "agent" returns null and only "AGENT" gives AGENT.
            for (ParticipantRole value : values()) {
                if (value.name().equals(name)) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * The arrays start empty rather than null, so the first addParticipants copies from length
     * zero.
     */
    public String[] consumers = new String[0];
    public String[] agents = new String[0];
    public String[] assignedAgents = new String[0];
    public String[] managers = new String[0];
    public String[] readers = new String[0];
    public String[] controllers = new String[0];

    public void addParticipants(String[] ids, ParticipantRole role) {
        // A null role makes the switch in get throw NullPointerException, and fromString can
        // return null.
        String[] current = get(role);
        // With two current ids and three new ones, the copy has length 5 and the new ids land at
        // indices 2 to 4. Duplicates are kept.
        String[] joined = Arrays.copyOf(current, current.length + ids.length);
        System.arraycopy(ids, 0, joined, current.length, ids.length);
        set(role, joined);
    }

    public void addParticipantList(ArrayList<String> ids, ParticipantRole role) {
        addParticipants(ids.toArray(new String[0]), role);
    }

    /**
     * Every participant id, role by role in the order of ParticipantRole.
     */
    public String[] getParticipantIds() {
        ArrayList<String> ids = new ArrayList<>();
        // A single id listed under two roles appears twice in the result.
        for (ParticipantRole role : ParticipantRole.values()) {
            ids.addAll(Arrays.asList(get(role)));
        }
        return ids.toArray(new String[0]);
    }

    private String[] get(ParticipantRole role) {
        switch (role) {
            case CONSUMER: return consumers;
            case AGENT: return agents;
            case ASSIGNED_AGENT: return assignedAgents;
            case MANAGER: return managers;
            case READER: return readers;
            // The default branch serves CONTROLLER, so any constant added to the enum without its
            // own case would read the controllers array.
            default: return controllers;
        }
    }

    private void set(ParticipantRole role, String[] ids) {
        switch (role) {
            case CONSUMER: consumers = ids; break;
            case AGENT: agents = ids; break;
            case ASSIGNED_AGENT: assignedAgents = ids; break;
            case MANAGER: managers = ids; break;
            case READER: readers = ids; break;
            // This mirrors get, and any new role without a case would overwrite controllers.
            default: controllers = ids;
        }
    }

    @Override
    public String toString() {
        return Arrays.toString(getParticipantIds());
    }
}
