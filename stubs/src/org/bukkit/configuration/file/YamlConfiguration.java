// Stand-in for the Paper server API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

// YAML through SnakeYAML; serializable objects are kept as maps whose "==" key names their class.
public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            config.read(reader);
        } catch (IOException | YAMLException ex) {
            if (file.exists()) {
                System.err.println("Cannot load " + file + ": " + ex);
            }
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        // Malformed YAML throws YAMLException out of this method; Bukkit logs it and returns an
        // empty configuration.
        config.read(reader);
        return config;
    }

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(toYaml(this)), StandardCharsets.UTF_8);
    }

    private void read(Reader reader) {
        // A document whose top is not a map, such as a bare list, leaves the configuration empty
        // without error, where Bukkit rejects it.
        if (new Yaml().load(reader) instanceof Map<?, ?> map) {
            fill(this, map);
        }
    }

    private static void fill(ConfigurationSection section, Map<?, ?> map) {
        map.forEach((key, raw) -> {
            Object value = fromYaml(raw);
            if (value instanceof Map<?, ?> child) {
                fill(section.createSection(String.valueOf(key)), child);
            } else {
                section.set(String.valueOf(key), value);
            }
        });
    }

    private static Object fromYaml(Object value) {
        if (value instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            list.forEach(item -> out.add(fromYaml(item)));
            return out;
        }
        if (!(value instanceof Map<?, ?> map)) {
            return value;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(String.valueOf(k), fromYaml(v)));
        if (!out.containsKey("==")) {
            return out;
        }
        try {
            // Only a static deserialize(Map) is tried and the == value must be a full class name;
            // Bukkit also tries valueOf and a Map constructor and accepts registered aliases.
            return Class.forName(String.valueOf(out.get("=="))).getMethod("deserialize", Map.class).invoke(null, out);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("Cannot deserialize " + out.get("=="), ex);
        }
    }

    private static Object toYaml(Object value) {
        if (value instanceof ConfigurationSection section) {
            value = section.getValues(false);
        } else if (value instanceof ConfigurationSerializable serializable) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("==", value.getClass().getName());
            map.putAll(serializable.serialize());
            value = map;
        }
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> out = new LinkedHashMap<>();
            map.forEach((k, v) -> out.put(String.valueOf(k), toYaml(v)));
            return out;
        }
        // A new list each time: SnakeYAML would write a shared one as an anchor and aliases.
        return value instanceof List<?> list ? new ArrayList<>(list.stream().map(YamlConfiguration::toYaml).toList()) : value;
    }
}
