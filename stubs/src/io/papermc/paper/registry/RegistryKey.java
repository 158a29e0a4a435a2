// Stand-in for the Paper server API.
package io.papermc.paper.registry;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

public final class RegistryKey<T> {
    /**
     * Each registry holds only the names listed, so a vanilla name missing here gets null from
     * Registry.get, where Paper would find it.
     */
    public static final RegistryKey<Enchantment> ENCHANTMENT = of(Enchantment::new, "sharpness", "protection",
            "unbreaking", "knockback", "fire_aspect", "power", "punch", "efficiency", "feather_falling");
    public static final RegistryKey<PotionEffectType> MOB_EFFECT = of(PotionEffectType::new, "speed", "slowness",
            "strength", "regeneration", "resistance", "fire_resistance", "jump_boost", "instant_health", "absorption");
    public static final RegistryKey<PotionType> POTION = of(k -> PotionType.valueOf(k.getKey().toUpperCase(Locale.ROOT)),
            "healing", "strong_healing", "swiftness", "strength", "regeneration", "fire_resistance", "water");

    final Registry<T> registry;

    private RegistryKey(Registry<T> registry) { this.registry = registry; }

    private static <T> RegistryKey<T> of(Function<NamespacedKey, T> create, String... names) {
        Map<NamespacedKey, T> entries = new HashMap<>();
        for (String name : names) {
            NamespacedKey key = NamespacedKey.minecraft(name);
            entries.put(key, create.apply(key));
        }
        return new RegistryKey<>(new Registry<>(entries));
    }
}
