// Stand-in for the Paper server API.
package org.bukkit.potion;

import org.bukkit.NamespacedKey;

public class PotionEffectType {
    private final NamespacedKey key;

    public PotionEffectType(NamespacedKey key) { this.key = key; }

    public NamespacedKey getKey() { return key; }
}
