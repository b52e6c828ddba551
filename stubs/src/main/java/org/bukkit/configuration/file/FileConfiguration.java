// Stand-in for Bukkit's FileConfiguration: YAML values by dotted path, falling back to the defaults.
package org.bukkit.configuration.file;

import java.util.*;

import org.bukkit.Server;
import org.yaml.snakeyaml.*;

public class FileConfiguration {
    private final Map<String, Object> values;
    private final Map<String, Object> defaults;
    private final String header;
    private boolean copyDefaults;
    private boolean copyHeader;

    public FileConfiguration(String text, String defaultText) {
        Map<String, Object> map = new Yaml().load(text);
        values = map == null ? new LinkedHashMap<>() : map;
        defaults = new Yaml().load(defaultText);
        header = defaultText.replaceAll("(?s)^((?:#[^\n]*\n)*).*", "$1");
    }

    public FileConfiguration options() {
        return this;
    }

    public void copyDefaults(boolean value) {
        copyDefaults = value;
    }

    public void copyHeader(boolean value) {
        copyHeader = value;
    }

    private Object get(String path) {
        Object value = find(values, path);
        return value != null ? value : find(defaults, path);
    }

    private static Object find(Object node, String path) {
        for (String key : path.split("\\.")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    public long getLong(String path) {
        // A missing or non-numeric value throws here, where Bukkit returns 0.
        return ((Number) get(path)).longValue();
    }

    public String getString(String path) {
        return (String) get(path);
    }

    public boolean getBoolean(String path) {
        // A missing value throws here, where Bukkit returns false.
        return (Boolean) get(path);
    }

    public List<String> getStringList(String path) {
        // Gives null for a missing path and the raw list unconverted, where Bukkit returns an
        // empty list.
        return (List<String>) get(path);
    }

    private static void copyMissing(Map<String, Object> target, Map<String, Object> source) {
        source.forEach((key, value) -> {
            if (target.putIfAbsent(key, value) instanceof Map && value instanceof Map) {
                copyMissing((Map<String, Object>) target.get(key), (Map<String, Object>) value);
            }
        });
    }

    public void save(String path) {
        if (copyDefaults) {
            copyMissing(values, defaults);
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Server.write(path, (copyHeader ? header : "") + new Yaml(options).dump(values));
    }
}
