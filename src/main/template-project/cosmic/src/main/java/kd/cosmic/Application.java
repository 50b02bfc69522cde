/*
 * Entry point that configures a Launcher with the cluster, the tenant, the MC address and a config
 * address made of the server IP plus port 2181, then calls start.
 */
package kd.cosmic;

import kd.cosmic.server.Launcher;

/**
 * 启动本地调试服务
 */
public class Application {

    public static void main(String[] args) {
        String ip = "${serverIP}";
        Launcher launcher = new Launcher();
        launcher.setClusterNumber("${clusterNumber}");
        launcher.setTenantNumber("${tenantNumber}");
        launcher.setMcUrl("${mcUrl}");
        launcher.setZkUrl(ip + ":2181");
        launcher.start();
    }
}
