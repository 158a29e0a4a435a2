// Stand-in for the Paper server API.
package org.bukkit;

import java.util.Map;

public class Registry<T> {
    private final Map<NamespacedKey, T> entries;

    public Registry(Map<NamespacedKey, T> entries) { this.entries = Map.copyOf(entries); }

    public T get(NamespacedKey key) { return entries.get(key); }
}
