// Stand-in: Paper server API, called members only.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A tree of sections addressed by dotted paths, such as "gui.exchange.slot". */
public abstract class FileConfiguration {
    protected final Map<String, Object> root = new LinkedHashMap<>();

    public abstract void save(File file) throws IOException;

    /** The value at the path, or null when any part of it is missing. */
    public Object get(String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    /** Sets the value, creating sections on the way; null removes the key with all below it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> node = root;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = node.get(parts[i]);
            if (!(child instanceof Map)) {
                if (value == null) return;
                child = new LinkedHashMap<String, Object>();
                node.put(parts[i], child);
            }
            node = (Map<String, Object>) child;
        }
        if (value == null) node.remove(parts[parts.length - 1]);
        else node.put(parts[parts.length - 1], value);
    }

    public boolean contains(String path) { return get(path) != null; }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object v = get(path);
        return v != null ? v.toString() : def;
    }

    public int getInt(String path) { return getInt(path, 0); }

    public int getInt(String path, int def) {
        Object v = get(path);
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    public double getDouble(String path) { return getDouble(path, 0); }

    public double getDouble(String path, double def) {
        Object v = get(path);
        return v instanceof Number ? ((Number) v).doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        Object v = get(path);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    /** The list's plain values as text; an absent path gives an empty list. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        for (Object o : list(path)) if (o != null && !(o instanceof Map) && !(o instanceof List)) out.add(o.toString());
        return out;
    }

    /** The list's sections; other entries are left out. */
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        for (Object o : list(path)) if (o instanceof Map) out.add((Map<?, ?>) o);
        return out;
    }

    private List<?> list(String path) {
        Object v = get(path);
        return v instanceof List ? (List<?>) v : List.of();
    }
}
