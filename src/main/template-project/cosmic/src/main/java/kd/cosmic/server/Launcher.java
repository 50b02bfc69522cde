/*
 * Stores local debug-server settings as JVM system properties. The setters record the caller's
 * values, and start adds fixed ones such as web port 8080 and a local context URL.
 */
package kd.cosmic.server;

/**
 * 调试服务的启动参数
 */
public class Launcher {

    public void setClusterNumber(String clusterNumber) {
        System.setProperty("clusterName", clusterNumber);
    }

    public void setTenantNumber(String tenantNumber) {
        System.setProperty("domain.tenantCode", tenantNumber);
    }

    public void setMcUrl(String mcUrl) {
        System.setProperty("mc.server.url", mcUrl);
    }

    public void setZkUrl(String zkUrl) {
        System.setProperty("configUrl", zkUrl);
    }

    /**
     * start only sets properties. The app name, the web resource path and two flags are taken from
     * ${...} strings exactly as written.
     */
    public void start() {
        System.setProperty("appName", "${appName}");
        System.setProperty("JETTY_WEB_PORT", "8080");
        System.setProperty("domain.contextUrl", "http://127.0.0.1:8080/ierp");
        System.setProperty("JETTY_WEBRES_PATH", "${webPath}");
        System.setProperty("lightweightdeploy", "${lightweightdeploy}");
        System.setProperty("redismodelcache.enablelua", "${redismodelcache.enablelua}");
    }
}
