/*
 * Supported database types, each with its default port.
 */
package kd.cosmic.coding.assistant.servermanager.serverdb;

public enum ServerDBType {
    postgresql(5432),
    mysql(3306);

    private final int port;

    ServerDBType(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    /**
     * valueOf needs the exact constant name, so "MySQL", an unknown name or null falls back to
     * postgresql.
     */
    public static ServerDBType get(String type) {
        try {
            return ServerDBType.valueOf(type);
        }
        catch (Exception e) {
        }
        return ServerDBType.postgresql;
    }
}
