/* Stand-in for the IntelliJ platform's Experiments: feature flags; the new project wizard is on. */
package com.intellij.openapi.application;

import java.util.HashMap;
import java.util.Map;

public class Experiments {
    private static final Experiments instance = new Experiments();
    private final Map<String, Boolean> features = new HashMap<>(Map.of("new.project.wizard", true));

    public static Experiments getInstance() {
        return instance;
    }

    public synchronized boolean isFeatureEnabled(String feature) {
        return features.getOrDefault(feature, false);
    }

    public synchronized void setFeatureEnabled(String feature, boolean enabled) {
        features.put(feature, enabled);
    }
}
