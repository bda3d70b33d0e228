/*
 * Immutable holder for a role event: its type, the server id and the role id, all fixed when it is
 * built.
 */
package com.sollarix.csdk.bean;

/**
 * The game's role. dataType: 1 created, 2 entered the game, 4 left it.
 */
public class RoleBean {

    private final int dataType;
    private final String serverId;
    private final String roleId;

    /**
     * Values are stored as given; nothing here checks dataType against the codes listed above.
     */
    public RoleBean(int dataType, String serverId, String roleId) {
        this.dataType = dataType;
        this.serverId = serverId;
        this.roleId = roleId;
    }

    public int getDataType() {
        return dataType;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }
}
