/*
 * Read-only view over the role JSON from the game. Fields are read on each call, so later changes
 * to the JSONObject show through, and missing fields give an empty string or 0.
 */
package com.sollarix.psdk.bean;

import org.json.JSONObject;

/**
 * The game's role, read from the JSON that the game sends.
 */
public class RoleInfo {

    private final JSONObject data;

    public RoleInfo(JSONObject data) {
        this.data = data;
    }

    public int getDataType() {
        return data.optInt("dataType");
    }

    /**
     * SollaRix's pay sends this and getRoleId with each order request.
     */
    public String getServerId() {
        return data.optString("serverId");
    }

    public String getServerName() {
        return data.optString("serverName");
    }

    public String getRoleId() {
        return data.optString("roleId");
    }

    public String getRoleName() {
        return data.optString("roleName");
    }

    public int getRoleLevel() {
        return data.optInt("roleLevel");
    }

    public int getVipLevel() {
        return data.optInt("vipLevel");
    }

    /**
     * Read with optLong, so a creation time beyond the int range is kept whole.
     */
    public long getRoleCTime() {
        return data.optLong("roleCTime");
    }

    public long getCombatPower() {
        return data.optLong("combatPower");
    }

    public String getPartyName() {
        return data.optString("partyName");
    }
}
