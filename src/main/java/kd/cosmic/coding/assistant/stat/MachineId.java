/*
 * Returns a random UUID for this installation, creating it and saving it in the local store on
 * first use.
 */
package kd.cosmic.coding.assistant.stat;

import java.util.UUID;

import kd.cosmic.coding.assistant.store.StoreUtil;

/**
 * 本机标识, 首次生成后保存在本地存储中
 */
public class MachineId {
    private static final String KEY = "machineId";

    /**
     * The method is synchronized so that two concurrent first calls cannot each generate and save
     * a different id.
     */
    public static synchronized String getId() {
        String id = StoreUtil.getConfig(KEY);
        if (id == null) {
            id = UUID.randomUUID().toString();
            StoreUtil.setConfig(KEY, id);
        }
        return id;
    }
}
