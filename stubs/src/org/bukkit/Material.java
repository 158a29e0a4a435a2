// Stand-in for the Paper server API.
package org.bukkit;

import java.util.Locale;

/**
 * Only these materials exist, so matchMaterial gives null for other vanilla names that Bukkit
 * knows.
 */
public enum Material {
    AIR, STONE, COBBLESTONE, OAK_PLANKS, SANDSTONE, WATER, LAVA,
    WOODEN_SWORD, STONE_SWORD, IRON_SWORD, DIAMOND_SWORD, IRON_AXE, IRON_PICKAXE, BOW, ARROW, SHIELD,
    LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS,
    IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS,
    DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS,
    GOLDEN_APPLE, COOKED_BEEF, BUCKET, WATER_BUCKET, POTION, SPLASH_POTION, DIAMOND;

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("\\s+", "_"));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
