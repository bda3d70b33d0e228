/*
 * Plain holder for one permission name, a flag for whether the game needs it, and the two messages
 * AgentPermission shows on denial: necessaryText for needed permissions and deniedText for the
 * rest.
 */
package com.pelvero.jz3d.permission;

/**
 * A permission to ask for, with the text that tells the player why when it is denied.
 */
public class PermissionParam {

    private String permission;
    private String deniedText;
    private boolean necessary;
    private String necessaryText;

    /**
     * Leaves every field unset for the setters to fill; necessary defaults to false.
     */
    public PermissionParam() {
    }

    /**
     * A permission that the game can do without.
     */
    public PermissionParam(String permission, String deniedText) {
        this.permission = permission;
        this.deniedText = deniedText;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getDeniedText() {
        return deniedText;
    }

    public void setDeniedText(String deniedText) {
        this.deniedText = deniedText;
    }

    public boolean isNecessary() {
        return necessary;
    }

    public void setNecessary(boolean necessary) {
        this.necessary = necessary;
    }

    public String getNecessaryText() {
        return necessaryText;
    }

    public void setNecessaryText(String necessaryText) {
        this.necessaryText = necessaryText;
    }
}
