// Stand-in for the Paper server API.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

// Values by dotted path; a missing value falls back to the defaults, then to the getter's default.
public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();
    /**
     * Children made by set or createSection get no defaults, so reads through
     * getConfigurationSection never fall back; Bukkit child sections use the root's defaults.
     */
    private ConfigurationSection defaults;

    public void setDefaults(ConfigurationSection defaults) { this.defaults = defaults; }

    public Object get(String path) {
        int dot = path.indexOf('.');
        Object value = dot < 0 ? values.get(path)
                : get(path.substring(0, dot)) instanceof ConfigurationSection s ? s.get(path.substring(dot + 1)) : null;
        return value != null || defaults == null ? value : defaults.get(path);
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            if (!(values.get(head) instanceof ConfigurationSection)) {
                values.put(head, new ConfigurationSection());
            }
            ((ConfigurationSection) values.get(head)).set(path.substring(dot + 1), value);
        } else if (value == null) {
            values.remove(path);
        } else {
            values.put(path, value);
        }
    }

    public ConfigurationSection createSection(String path) {
        ConfigurationSection section = new ConfigurationSection();
        set(path, section);
        return section;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    /**
     * deep is ignored, so nested paths never appear, unlike Bukkit.
     */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(values.keySet()); }
    public Map<String, Object> getValues(boolean deep) { return new LinkedHashMap<>(values); }
    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    public List<?> getList(String path, List<?> def) { return get(path) instanceof List<?> l ? l : def; }
    public ItemStack getItemStack(String path) { return get(path) instanceof ItemStack i ? i : null; }
    public Location getLocation(String path) { return get(path) instanceof Location l ? l : null; }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public List<String> getStringList(String path) {
        // Keeps every item, nulls and maps included; Bukkit keeps only strings and primitive
        // wrappers.
        return getList(path, List.of()).stream().map(String::valueOf).toList();
    }
}
