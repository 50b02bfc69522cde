/* Stand-in for the IntelliJ platform's XmlSerializerUtil: copies a bean's public fields. */
package com.intellij.util.xmlb;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class XmlSerializerUtil {
    public static <T> void copyBean(T from, T to) {
        // Copies public fields only; the platform also copies getter/setter properties.
        for (Field f : from.getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                try {
                    f.set(to, f.get(from));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
