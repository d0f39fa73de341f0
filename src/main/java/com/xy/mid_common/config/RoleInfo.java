/*
 * Role fields for the enter-game, create-role and level-up reports; each report reads a different
 * subset of them.
 */
package com.xy.mid_common.config;

/**
 * Role data of the game's role reports.
 */
public class RoleInfo {
    public String uid;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String level;
    public String createRoleTime;
}
