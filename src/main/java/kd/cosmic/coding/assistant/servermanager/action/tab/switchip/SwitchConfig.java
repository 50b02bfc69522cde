/*
 * Plain mutable holder of the values used when switching servers: IP, zk address, database type,
 * port, user and password, dbMC, zk items, and cluster and tenant numbers that start at shared
 * default constants.
 */
package kd.cosmic.coding.assistant.servermanager.action.tab.switchip;

import kd.cosmic.coding.assistant.global.Const;
import kd.cosmic.coding.assistant.servermanager.serverdb.ServerDBType;

public class SwitchConfig {
    public String ip;
    public String zkAddress;
    public ServerDBType dbType;
    public int dbPort;
    public String dbUser;
    public String dbPWD;
    public String dbMC;
    public String zkItems;
    public String clusterNumber = Const.DEFAULT_CLUSTER_NUMBER;
    public String tenantNumber = Const.DEFAULT_TENANT_NUMBER;
}
