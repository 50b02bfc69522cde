/*
 * Enumerates three services, each pairing a constant with the lowercase service name string that
 * getServiceName returns.
 */
package kd.cosmic.coding.assistant.servermanager.action.tab.status;

public enum ServiceNames {
    MC("mc"),
    MSERVICE("mservice"),
    QING("mservice-qing");

    private String serviceName;

    ServiceNames(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }
}
