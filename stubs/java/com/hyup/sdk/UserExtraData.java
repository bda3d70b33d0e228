package com.hyup.sdk;

/**
 * Part of the HYUP stand-in: the game's role data.
 */
public class UserExtraData extends Params {

    public void setDataType(int dataType) {
        put("dataType", dataType);
    }

    public void setServerID(String serverID) {
        put("serverID", serverID);
    }

    public void setServerName(String serverName) {
        put("serverName", serverName);
    }

    public void setRoleID(String roleID) {
        put("roleID", roleID);
    }

    public void setRoleName(String roleName) {
        put("roleName", roleName);
    }

    public void setRoleLevel(String roleLevel) {
        put("roleLevel", roleLevel);
    }

    public void setMoneyNum(int moneyNum) {
        put("moneyNum", moneyNum);
    }

    public void setRoleCreateTime(long roleCreateTime) {
        put("roleCreateTime", roleCreateTime);
    }

    public void setRoleLevelUpTime(long roleLevelUpTime) {
        put("roleLevelUpTime", roleLevelUpTime);
    }

    public void setPower(String power) {
        put("power", power);
    }

    public void setPartyID(String partyID) {
        put("partyID", partyID);
    }

    public void setPartyName(String partyName) {
        put("partyName", partyName);
    }
}
