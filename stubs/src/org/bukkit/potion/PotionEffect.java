// Stand-in for the Paper server API.
package org.bukkit.potion;

import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.serialization.ConfigurationSerializable;

public class PotionEffect implements ConfigurationSerializable {
    private final PotionEffectType type;
    private final int duration, amplifier;
    private final boolean ambient, particles, icon;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.particles = particles;
        this.icon = icon;
    }

    public PotionEffectType getType() { return type; }

    @Override
    public Map<String, Object> serialize() {
        return Map.of("effect", type.getKey().toString(), "duration", duration, "amplifier", amplifier,
                "ambient", ambient, "has-particles", particles, "has-icon", icon);
    }

    public static PotionEffect deserialize(Map<String, Object> map) {
        PotionEffectType type = RegistryAccess.registryAccess().getRegistry(RegistryKey.MOB_EFFECT)
                .get(NamespacedKey.fromString(String.valueOf(map.get("effect"))));
        if (type == null) {
            throw new IllegalArgumentException("unknown effect " + map.get("effect"));
        }
        // Every key must be present with exact Integer and Boolean types; Paper defaults the three
        // flags and accepts any number.
        return new PotionEffect(type, (Integer) map.get("duration"), (Integer) map.get("amplifier"),
                (Boolean) map.get("ambient"), (Boolean) map.get("has-particles"), (Boolean) map.get("has-icon"));
    }
}
