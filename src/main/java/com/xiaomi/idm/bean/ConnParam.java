/*
 * Holds the settings for one connection: an int connection type, an id hash string and a
 * ProtoHolder config. A nested LinkRole enum gives each link role a fixed int value.
 */
package com.xiaomi.idm.bean;

import app.endpoint.ProtoHolder;

import java.util.Arrays;

public final class ConnParam {
    public int connType;
    public String idHash;
    public ProtoHolder config; // connection config params.

    @Override
    public String toString() {
        // Only connType, idHash and config come from the object. Every other field in the text is
        // a fixed literal, and privateData always prints as "null" because Arrays.toString is
        // given a null array.
        return "ConnParam{"
                + "connType = " + connType
                + ", errCode = 0"
                + ", errMsg = 'null'"
                + ", idHash = '" + idHash + '\''
                + ", connLevel = '0'"
                + ", config = '" + config + '\''
                + ", privateData = '" + Arrays.toString((byte[]) null) + '\''
                + ", linkRole='null'"
                + ", rpcChannel='0'"
                + ", accountType='0"
                + '}';
    }

    /**
     * The roles map to 0 (none), 1 (initiator) and 2 (responder); the number is read through the
     * public value field.
     */
    public enum LinkRole {
        MC_LINK_ROLE_NONE(0),
        MC_LINK_ROLE_INITIATOR(1),
        MC_LINK_ROLE_RESPONDER(2);

        public int value;

        private LinkRole(int value) {
            this.value = value;
        }
    }
}
