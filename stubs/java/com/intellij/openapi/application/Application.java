/*
 * Stand-in for the IntelliJ platform's Application: the services plugin.xml registers
 * (applicationService), created once and, when they keep state, loaded from and saved to the
 * XML file their @Storage names in the config folder (system property idea.config.path).
 */
package com.intellij.openapi.application;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.ui.content.ContentFactory;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import standin.host.PluginXml;

public class Application {
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        if (serviceClass == ContentFactory.class) {
            return (T) services.computeIfAbsent(serviceClass, c -> new ContentFactory());
        }
        Object service = services.get(serviceClass);
        if (service == null) {
            for (Element e : PluginXml.extensions("applicationService")) {
                String impl = e.getAttribute("serviceImplementation");
                String api = e.getAttribute("serviceInterface");
                if (serviceClass.getName().equals(impl) || serviceClass.getName().equals(api)) {
                    synchronized (this) {
                        service = services.get(serviceClass);
                        if (service == null) {
                            service = PluginXml.create(impl);
                            load(service);
                            services.put(serviceClass, service);
                        }
                    }
                }
            }
        }
        return (T) service;
    }

    public void invokeLater(Runnable runnable) {
        EventQueue.invokeLater(runnable);
    }

    public void invokeLaterOnWriteThread(Runnable runnable) {
        EventQueue.invokeLater(runnable);
    }

    /**
     * Runs at once on the calling thread without taking a write lock, unlike IntelliJ, which runs
     * it under the write lock on the event thread.
     */
    public void runWriteAction(Runnable runnable) {
        runnable.run();
    }

    /** Writes the state of every loaded service, as the IDE does on exit. */
    public void saveSettings() {
        for (Object service : services.values()) {
            if (service instanceof PersistentStateComponent) {
                save((PersistentStateComponent<?>) service);
            }
        }
    }

    public static File configFolder() {
        String path = System.getProperty("idea.config.path",
                System.getProperty("user.home") + "/.standin-idea/config");
        return new File(path, "options");
    }

    private static File storage(Object service) {
        State state = service.getClass().getAnnotation(State.class);
        if (state == null || state.storages().length == 0) {
            return null;
        }
        return new File(configFolder(), state.storages()[0].value());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void load(Object service) {
        File file = storage(service);
        if (!(service instanceof PersistentStateComponent) || file == null || !file.isFile()) {
            return;
        }
        PersistentStateComponent component = (PersistentStateComponent) service;
        try {
            Document doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(file);
            String name = service.getClass().getAnnotation(State.class).name();
            for (Element c : PluginXml.children(doc.getDocumentElement(), "component")) {
                if (!name.equals(c.getAttribute("name"))) {
                    continue;
                }
                // The state passed to loadState is a new instance of getState()'s class with only
                // its public fields set from option values, parsed just for boolean and int;
                // IntelliJ's serializer handles more types and nested elements.
                Object state = component.getState().getClass().getDeclaredConstructor().newInstance();
                for (Element option : PluginXml.children(c, "option")) {
                    Field f = state.getClass().getField(option.getAttribute("name"));
                    String v = option.getAttribute("value");
                    if (f.getType() == boolean.class) {
                        f.setBoolean(state, Boolean.parseBoolean(v));
                    } else if (f.getType() == int.class) {
                        f.setInt(state, Integer.parseInt(v));
                    } else {
                        f.set(state, v);
                    }
                }
                component.loadState(state);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot load " + file + ": " + e, e);
        }
    }

    private void save(PersistentStateComponent<?> component) {
        File file = storage(component);
        Object state = component.getState();
        if (file == null || state == null) {
            return;
        }
        List<String> lines = new ArrayList<>();
        lines.add("<application>");
        lines.add("  <component name=\"" + component.getClass().getAnnotation(State.class).name() + "\">");
        // Every non-static public field that isn't null is written, whether or not it holds its
        // default; IntelliJ leaves default values out.
        for (Field f : state.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            try {
                Object v = f.get(state);
                if (v != null) {
                    lines.add("    <option name=\"" + f.getName() + "\" value=\"" + escape(String.valueOf(v)) + "\" />");
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        lines.add("  </component>");
        lines.add("</application>");
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), lines);
        } catch (Exception e) {
            throw new IllegalStateException("cannot save " + file + ": " + e, e);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
