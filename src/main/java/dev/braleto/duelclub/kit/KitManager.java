/*
 * Reads the "kits" section of the plugin config and turns each entry into a Kit record, held in an
 * insertion-ordered map keyed by lower-cased id. load clears and rebuilds the map by calling
 * parseKit for each section. parseKit fills inventory slots, armor, offhand and effects, and hands
 * each item map to parseItem. An unknown material or potion type throws and skips only that kit;
 * unknown effects, enchantments and flags are just logged. The registry helpers resolve names
 * either as full namespaced keys or as bare names.
 */
package dev.braleto.duelclub.kit;

import dev.braleto.duelclub.DuelClubPlugin;

import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

/**
 * Loads kits from {@code config.yml} into memory. Malformed entries are
 * skipped with a warning instead of failing the whole plugin.
 */
public class KitManager {

    /**
     * One shared parser renders every kit item's name and lore.
     */
    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final DuelClubPlugin plugin;
    /**
     * Insertion order is kept, so ids(), all() and the load log list kits in config order.
     */
    private final Map<String, Kit> kits = new LinkedHashMap<>();

    public KitManager(DuelClubPlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {
        // Clearing first makes a second call replace the map rather than merge into it, so kits
        // removed from the config disappear.
        kits.clear();
        ConfigurationSection root = plugin.getConfig().getConfigurationSection("kits");
        if (root == null) {
            plugin.getLogger().warning("No 'kits' section in config.yml - /duel has nothing to offer.");
            return;
        }
        for (String id : root.getKeys(false)) {
            ConfigurationSection section = root.getConfigurationSection(id);
            // Keys whose value is a plain scalar rather than a section are skipped without a
            // warning.
            if (section == null) {
                continue;
            }
            try {
                // Ids are lower-cased, so "Sumo" and "sumo" share one key; a later duplicate
                // overwrites the earlier kit but keeps its position in the map.
                Kit kit = parseKit(id.toLowerCase(Locale.ROOT), section);
                kits.put(kit.id(), kit);
            } catch (RuntimeException ex) {
                plugin.getLogger().warning("Skipping kit '" + id + "': " + ex.getMessage());
            }
        }
        plugin.getLogger().info("Loaded " + kits.size() + " kits: " + String.join(", ", kits.keySet()));
    }

    public Kit get(String id) {
        // A null id returns null instead of failing in toLowerCase; other ids are lower-cased to
        // match the keys that load stores.
        return id == null ? null : kits.get(id.toLowerCase(Locale.ROOT));
    }

    public List<String> ids() {
        // Both accessors hand out unmodifiable snapshots, so callers cannot change the loaded map.
        return List.copyOf(kits.keySet());
    }

    public List<Kit> all() {
        return List.copyOf(kits.values());
    }

    // ---------------------------------------------------------------------
    // Parsing
    // ---------------------------------------------------------------------

    private Kit parseKit(String id, ConfigurationSection section) {
        // Slots left null stay empty, and Kit.apply skips null entries.
        ItemStack[] contents = new ItemStack[36];
        ItemStack[] armor = new ItemStack[4];

        // The cursor only moves forward, so each auto-placed item lands in the first free slot
        // after the previous one.
        int cursor = 0;
        for (Object raw : section.getList("items", List.of())) {
            Map<?, ?> map = asMap(raw);
            if (map == null) {
                continue;
            }
            ItemStack item = parseItem(map);
            // A missing or non-numeric slot becomes -1. That, or any number outside 0-35, sends
            // the item to auto-placement.
            int slot = map.get("slot") instanceof Number n ? n.intValue() : -1;
            if (slot < 0 || slot > 35) {
                // auto-place into the next free slot
                while (cursor < 36 && contents[cursor] != null) {
                    cursor++;
                }
                if (cursor >= 36) {
                    // Once all 36 slots are taken, the loop ends and every remaining entry is
                    // ignored, even one with an explicit slot.
                    break;
                }
                slot = cursor;
            }
            // Explicit slots overwrite whatever is already there, auto-placed items included. For
            // example, A at slot 0, then B with no slot (placed at 1), then C at slot 1 leaves A
            // and C.
            contents[slot] = item;
        }

        // The fill template is cloned into each slot that is still empty after the items list, so
        // it never replaces configured items and each slot gets its own stack.
        Map<?, ?> fill = asMap(section.get("fill"));
        if (fill != null) {
            ItemStack template = parseItem(fill);
            for (int i = 0; i < 36; i++) {
                if (contents[i] == null) {
                    contents[i] = template.clone();
                }
            }
        }

        ConfigurationSection armorSection = section.getConfigurationSection("armor");
        if (armorSection != null) {
            // Index order matches Kit's armor array: boots, leggings, chestplate, helmet.
            armor[0] = parseOptionalItem(armorSection.get("boots"));
            armor[1] = parseOptionalItem(armorSection.get("leggings"));
            armor[2] = parseOptionalItem(armorSection.get("chestplate"));
            armor[3] = parseOptionalItem(armorSection.get("helmet"));
        }

        ItemStack offhand = parseOptionalItem(section.get("offhand"));

        List<PotionEffect> effects = new ArrayList<>();
        for (Object raw : section.getList("effects", List.of())) {
            Map<?, ?> map = asMap(raw);
            if (map == null) {
                continue;
            }
            // An unknown effect type is logged and skipped, not thrown, so the kit still loads
            // without it.
            PotionEffectType type = effectType(String.valueOf(map.get("type")));
            if (type == null) {
                plugin.getLogger().warning("Kit '" + id + "' has unknown effect '" + map.get("type") + "'");
                continue;
            }
            // The amplifier defaults to 0, the base level, when it is missing.
            int amplifier = map.get("amplifier") instanceof Number a ? a.intValue() : 0;
            // duration is configured in seconds; missing means infinite (-1)
            int ticks = map.get("duration") instanceof Number d ? d.intValue() * 20 : -1;
            // For example, a duration of 10 becomes 200 ticks. The three false flags turn off
            // ambient, particles and the effect icon.
            effects.add(new PotionEffect(type, ticks, amplifier, false, false, false));
        }

        // Defaults: display falls back to the id, building is off, natural regen and hunger are
        // on, boxing is off (0 hits) and max health is 20.
        return new Kit(
                id,
                section.getString("display", id),
                contents,
                armor,
                offhand,
                effects,
                section.getBoolean("build", false),
                section.getBoolean("natural-regen", true),
                section.getBoolean("hunger", true),
                section.getInt("boxing-hits", 0),
                section.getDouble("max-health", 20.0));
    }

    private ItemStack parseOptionalItem(Object raw) {
        Map<?, ?> map = asMap(raw);
        return map == null ? null : parseItem(map);
    }

    private ItemStack parseItem(Map<?, ?> map) {
        // A missing material becomes "NULL", which is not matched, so the throw below drops the
        // whole kit.
        String materialName = String.valueOf(map.get("material")).toUpperCase(Locale.ROOT);
        Material material = Material.matchMaterial(materialName);
        if (material == null) {
            throw new IllegalArgumentException("unknown material '" + materialName + "'");
        }
        // Only a literal boolean true counts, and only a plain POTION becomes a splash potion.
        boolean splash = Boolean.TRUE.equals(map.get("splash"));
        if (splash && material == Material.POTION) {
            material = Material.SPLASH_POTION;
        }

        int amount = map.get("amount") instanceof Number n ? n.intValue() : 1;
        // Amounts below 1, including 0 and negatives, are raised to 1.
        ItemStack item = new ItemStack(material, Math.max(1, amount));
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            // A material with no item meta comes back as a bare stack, and all options below are
            // ignored.
            return item;
        }

        if (map.get("name") instanceof String name) {
            // Italic is turned off because custom item names and lore show in italics by default.
            meta.displayName(MM.deserialize(name).decoration(TextDecoration.ITALIC, false));
        }
        if (map.get("lore") instanceof List<?> lore) {
            List<Component> lines = new ArrayList<>();
            for (Object line : lore) {
                lines.add(MM.deserialize(String.valueOf(line)).decoration(TextDecoration.ITALIC, false));
            }
            meta.lore(lines);
        }
        if (Boolean.TRUE.equals(map.get("unbreakable"))) {
            meta.setUnbreakable(true);
            meta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
        }

        Map<?, ?> enchants = asMap(map.get("enchants"));
        if (enchants != null) {
            for (var entry : enchants.entrySet()) {
                Enchantment enchantment = enchantment(String.valueOf(entry.getKey()));
                if (enchantment == null) {
                    plugin.getLogger().warning("Unknown enchantment '" + entry.getKey() + "'");
                    continue;
                }
                // A missing or non-numeric level becomes 1. Passing true to addEnchant lets levels
                // go beyond the vanilla maximum.
                int level = entry.getValue() instanceof Number lvl ? lvl.intValue() : 1;
                meta.addEnchant(enchantment, level, true);
            }
        }

        // The potion key is ignored unless the meta is PotionMeta. An unknown potion name throws
        // and drops the kit.
        if (map.get("potion") instanceof String potionName && meta instanceof PotionMeta potionMeta) {
            PotionType type = potionType(potionName);
            if (type == null) {
                throw new IllegalArgumentException("unknown potion type '" + potionName + "'");
            }
            potionMeta.setBasePotionType(type);
        }

        if (map.get("flags") instanceof List<?> flags) {
            for (Object flag : flags) {
                try {
                    // ItemFlag.valueOf throws for an unknown name; that is caught for each flag,
                    // so valid flags in the same list still apply.
                    meta.addItemFlags(ItemFlag.valueOf(String.valueOf(flag).toUpperCase(Locale.ROOT)));
                } catch (IllegalArgumentException ex) {
                    plugin.getLogger().warning("Unknown item flag '" + flag + "'");
                }
            }
        }

        // getItemMeta returns a copy, so the edits only reach the item once they are set back.
        item.setItemMeta(meta);
        return item;
    }

    // ---------------------------------------------------------------------
    // Config and registry helpers
    // ---------------------------------------------------------------------

    private static Map<?, ?> asMap(Object raw) {
        // Config lists hold plain maps, while nested keys arrive as sections. Both are accepted,
        // and anything else gives null so callers skip it.
        if (raw instanceof Map<?, ?> map) {
            return map;
        }
        if (raw instanceof ConfigurationSection section) {
            // getValues(false) returns only direct children; a nested section such as enchants
            // stays a section, which asMap converts again when it is read.
            return section.getValues(false);
        }
        return null;
    }

    private static NamespacedKey key(String name) {
        // "Sharpness" becomes minecraft:sharpness, and "ns:thing" keeps its own namespace. The
        // minecraft fallback runs only when fromString returns null.
        String normalized = name.toLowerCase(Locale.ROOT).trim();
        NamespacedKey key = NamespacedKey.fromString(normalized);
        return key != null ? key : NamespacedKey.minecraft(normalized);
    }

    private static Enchantment enchantment(String name) {
        // Registry lookups return null for an unknown key, which each caller treats as unknown.
        return RegistryAccess.registryAccess().getRegistry(RegistryKey.ENCHANTMENT).get(key(name));
    }

    private static PotionEffectType effectType(String name) {
        return RegistryAccess.registryAccess().getRegistry(RegistryKey.MOB_EFFECT).get(key(name));
    }

    private static PotionType potionType(String name) {
        return RegistryAccess.registryAccess().getRegistry(RegistryKey.POTION).get(key(name));
    }
}
