// Stand-in for the Paper server API.
package org.bukkit;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    private NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    /**
     * An empty namespace, as in ":stone", gives null here, while Bukkit reads it as minecraft.
     */
    public static NamespacedKey fromString(String text) {
        int colon = text.indexOf(':');
        NamespacedKey key = colon < 0 ? minecraft(text) : new NamespacedKey(text.substring(0, colon), text.substring(colon + 1));
        return key.toString().matches("[a-z0-9._-]+:[a-z0-9._/-]+") ? key : null;
    }

    public String getKey() { return key; }

    @Override
    public String toString() { return namespace + ":" + key; }

    @Override
    public boolean equals(Object other) { return other instanceof NamespacedKey k && k.toString().equals(toString()); }

    @Override
    public int hashCode() { return toString().hashCode(); }
}
