/*
 * Captures everything a duel or spectating changes on a player, writes it back, and converts it to
 * and from a configuration section so it can outlive a crash. capture reads the live player.
 * restore replaces the inventory and effects, sets max health before health, resets fire, fall and
 * velocity, and finally teleports and sets the game mode. save writes each component under its own
 * key, and load reads them back with defaults for missing keys.
 */
package dev.braleto.duelclub.duel;

import java.util.Arrays;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;

/**
 * Everything a duel or spectating changes on a player, taken before the
 * change and put back afterwards, or from its file after a crash.
 */
public record PlayerSnapshot(
        ItemStack[] contents,           // 36 storage slots
        ItemStack[] armor,              // [boots, leggings, chestplate, helmet]
        ItemStack offhand,
        Location location,
        GameMode gameMode,
        double health,
        double maxHealth,               // the attribute's base value
        int food,
        float saturation,
        int level,
        float exp,
        List<PotionEffect> effects) {

    public static PlayerSnapshot capture(Player player) {
        PlayerInventory inv = player.getInventory();
        // Without a max-health attribute the snapshot records 20.0 as the base value.
        AttributeInstance max = player.getAttribute(Attribute.MAX_HEALTH);
        return new PlayerSnapshot(inv.getStorageContents(), inv.getArmorContents(), inv.getItemInOffHand(),
                player.getLocation(), player.getGameMode(), player.getHealth(),
                max == null ? 20.0 : max.getBaseValue(), player.getFoodLevel(), player.getSaturation(),
                player.getLevel(), player.getExp(), List.copyOf(player.getActivePotionEffects()));
    }

    public void restore(Player player) {
        PlayerInventory inv = player.getInventory();
        // Clearing first also empties slots that the three setters below do not touch.
        inv.clear();
        inv.setStorageContents(contents);
        inv.setArmorContents(armor);
        inv.setItemInOffHand(offhand);
        // A copy, because removing effects while iterating the live collection would change it
        // mid-loop.
        for (PotionEffect effect : List.copyOf(player.getActivePotionEffects())) {
            player.removePotionEffect(effect.getType());
        }
        player.addPotionEffects(effects);

        // Max health before health, since health may not exceed it.
        AttributeInstance max = player.getAttribute(Attribute.MAX_HEALTH);
        double cap = health;
        if (max != null) {
            max.setBaseValue(maxHealth);
            // The cap includes modifiers, not only the base: with a base of 20 and a modifier of
            // -4 still applied, the value is 16 and a saved health of 18 is restored as 16.
            cap = max.getValue();
        }
        // Bukkit rejects health above the current maximum, which is why the value is capped.
        player.setHealth(Math.min(health, cap));
        player.setFoodLevel(food);
        player.setSaturation(saturation);
        player.setLevel(level);
        player.setExp(exp);
        player.setFireTicks(0);
        player.setFallDistance(0f);
        // zero() sets the vector returned by getVelocity to all zeros, which is then applied,
        // stopping any knockback still moving the player.
        player.setVelocity(player.getVelocity().zero());
        player.teleport(location);
        player.setGameMode(gameMode);
        player.updateInventory();
    }

    public void save(ConfigurationSection section) {
        // Stored as lists, with empty slots as null entries, so items() can read them back by
        // index.
        section.set("contents", Arrays.asList(contents));
        section.set("armor", Arrays.asList(armor));
        section.set("offhand", offhand);
        section.set("location", location);
        // Saved by name so that GameMode.valueOf in load can parse it.
        section.set("game-mode", gameMode.name());
        section.set("health", health);
        section.set("max-health", maxHealth);
        section.set("food", food);
        section.set("saturation", saturation);
        section.set("level", level);
        section.set("exp", exp);
        section.set("effects", effects);
    }

    /**
     * Missing keys fall back to 20 health and max health, 20 food, 5 saturation, level 0 and no
     * exp.
     */
    public static PlayerSnapshot load(ConfigurationSection section) {
        // An unknown game mode throws IllegalArgumentException, which SnapshotStore reports and skips.
        return new PlayerSnapshot(items(section, "contents", 36), items(section, "armor", 4),
                section.getItemStack("offhand"), section.getLocation("location"),
                GameMode.valueOf(section.getString("game-mode", "SURVIVAL")),
                section.getDouble("health", 20.0), section.getDouble("max-health", 20.0),
                section.getInt("food", 20), (float) section.getDouble("saturation", 5.0),
                section.getInt("level"), (float) section.getDouble("exp", 0.0),
                section.getList("effects", List.of()).stream()
                        .filter(PotionEffect.class::isInstance).map(PotionEffect.class::cast).toList());
    }

    /**
     * Always returns an array of exactly size: a three-item armor list gives a null fourth slot,
     * extra entries are ignored, and non-item entries become null.
     */
    private static ItemStack[] items(ConfigurationSection section, String key, int size) {
        List<?> raw = section.getList(key, List.of());
        ItemStack[] out = new ItemStack[size];
        for (int i = 0; i < Math.min(size, raw.size()); i++) {
            out[i] = raw.get(i) instanceof ItemStack item ? item : null;
        }
        return out;
    }
}
