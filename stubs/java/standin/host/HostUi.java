/*
 * Stand-in host: the user in front of a headless run. What the user would type is given as
 * inputs, "label=value": the value goes into the field that follows the label (typed, so key
 * listeners see it; a trailing \n presses Enter), "checkbox text=true|false" ticks a box,
 * "button text=click" presses a button, and a combo box takes the item with that text.
 */
package standin.host;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.InvocationEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public final class HostUi {
    /** What the user types, by label; kept until cleared. */
    public static final Map<String, String> inputs = new LinkedHashMap<>();

    /** The component that last asked for the keyboard focus. */
    public static volatile Component focused;

    private static boolean watchingDesktop;

    private HostUi() {
    }

    public static boolean headless() {
        return GraphicsEnvironment.isHeadless();
    }

    /**
     * Headless there is no desktop browser: the pages the plug-in queues for java.awt.Desktop
     * (SwingThread.browse) are logged as "Desktop" instead. Needs the JVM option
     * --add-opens java.desktop/java.awt.event=ALL-UNNAMED.
     */
    public static synchronized void watchDesktopBrowse() {
        if (watchingDesktop) {
            return;
        }
        watchingDesktop = true;
        Toolkit.getDefaultToolkit().getSystemEventQueue().push(new EventQueue() {
            @Override
            protected void dispatchEvent(AWTEvent event) {
                if (event instanceof InvocationEvent) {
                    try {
                        Field f = InvocationEvent.class.getDeclaredField("runnable");
                        f.setAccessible(true);
                        Object r = f.get(event);
                        if (r != null && r.getClass().getName().startsWith("kd.cosmic.coding.assistant.util.thread.SwingThread$$")) {
                            for (Field captured : r.getClass().getDeclaredFields()) {
                                captured.setAccessible(true);
                                if (captured.get(r) instanceof URI) {
                                    HostLog.record("Desktop", String.valueOf(captured.get(r)));
                                }
                            }
                        }
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
                super.dispatchEvent(event);
            }
        });
    }

    /** Runs what is queued on the event thread, as a modal loop would. */
    public static void flush() {
        if (EventQueue.isDispatchThread()) {
            return;
        }
        try {
            SwingUtilities.invokeAndWait(() -> { });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fills the inputs whose labels stand in the component. */
    public static void fill(Component root) {
        flush();
        for (Map.Entry<String, String> in : new ArrayList<>(inputs.entrySet())) {
            Component target = find(root, in.getKey());
            if (target != null) {
                put(target, in.getValue());
            }
        }
        flush();
    }

    public static Component find(Component root, String label) {
        List<Component> all = new ArrayList<>();
        walk(root, all);
        String key = clean(label);
        for (int i = 0; i < all.size(); i++) {
            Component c = all.get(i);
            if (c instanceof AbstractButton && key.equals(clean(((AbstractButton) c).getText()))) {
                return c;
            }
            if (c instanceof JLabel && key.equals(clean(((JLabel) c).getText()))) {
                for (int j = i + 1; j < all.size(); j++) {
                    Component t = all.get(j);
                    if (t instanceof JTextComponent || t instanceof JComboBox || t instanceof AbstractButton) {
                        return t;
                    }
                }
            }
        }
        return null;
    }

    public static void put(Component target, String value) {
        if (target instanceof JCheckBox) {
            ((JCheckBox) target).setSelected(Boolean.parseBoolean(value));
        } else if (target instanceof AbstractButton) {
            ((AbstractButton) target).doClick();
        } else if (target instanceof JComboBox) {
            JComboBox<?> box = (JComboBox<?>) target;
            for (int i = 0; i < box.getItemCount(); i++) {
                if (String.valueOf(box.getItemAt(i)).equals(value)) {
                    box.setSelectedIndex(i);
                }
            }
        } else if (target instanceof JTextComponent) {
            type((JTextComponent) target, value);
        }
    }

    /** Types the text into the field; a trailing newline presses Enter. */
    public static void type(JTextComponent field, String text) {
        boolean enter = text.endsWith("\n");
        String value = enter ? text.substring(0, text.length() - 1) : text;
        field.setText(value);
        char last = value.isEmpty() ? KeyEvent.CHAR_UNDEFINED : value.charAt(value.length() - 1);
        key(field, KeyEvent.VK_UNDEFINED, last);
        if (enter) {
            key(field, KeyEvent.VK_ENTER, '\n');
        }
    }

    private static void key(Component c, int code, char ch) {
        KeyEvent released = new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, ch);
        for (KeyListener l : c.getKeyListeners()) {
            l.keyReleased(released);
        }
    }

    /** The texts a user sees in the component, in order. */
    public static List<String> texts(Component root) {
        List<Component> all = new ArrayList<>();
        walk(root, all);
        List<String> list = new ArrayList<>();
        for (Component c : all) {
            String s = null;
            if (c instanceof JLabel) {
                s = ((JLabel) c).getText();
            } else if (c instanceof JCheckBox) {
                s = (((JCheckBox) c).isSelected() ? "[x] " : "[ ] ") + ((JCheckBox) c).getText();
            } else if (c instanceof AbstractButton) {
                s = ((AbstractButton) c).getText();
            } else if (c instanceof JTextComponent) {
                s = ((JTextComponent) c).getText();
            }
            if (s != null && !s.isBlank()) {
                list.add(s.replaceAll("<[^>]+>", "").replace("&nbsp;", " ").trim());
            }
        }
        return list;
    }

    private static void walk(Component c, List<Component> all) {
        if (c == null) {
            return;
        }
        all.add(c);
        if (c instanceof javax.swing.JScrollPane) {
            walk(((javax.swing.JScrollPane) c).getViewport().getView(), all);
            return;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                walk(child, all);
            }
        }
    }

    private static String clean(String s) {
        if (s == null) {
            return "";
        }
        return s.replaceAll("<[^>]+>", "").replaceAll("[:：\\s]+$", "").trim();
    }
}
