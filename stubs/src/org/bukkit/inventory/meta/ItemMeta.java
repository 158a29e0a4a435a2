// Stand-in for the Paper server API.
package org.bukkit.inventory.meta;

import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.potion.PotionType;

public class ItemMeta implements Cloneable, ConfigurationSerializable {
    private static final MiniMessage MM = MiniMessage.miniMessage();

    private Component name;
    private List<Component> lore = List.of();
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;

    public void displayName(Component name) { this.name = name; }
    /**
     * A null list throws here; Paper takes null as clearing the lore.
     */
    public void lore(List<Component> lore) { this.lore = List.copyOf(lore); }
    public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }
    public void addItemFlags(ItemFlag... flags) { this.flags.addAll(List.of(flags)); }

    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // ignoreLevelRestriction is not checked, so any level is stored; Paper refuses a level
        // outside the enchantment's range when it is false.
        return !Objects.equals(enchants.put(enchantment, level), level);
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = EnumSet.copyOf(flags);
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public Map<String, Object> serialize() {
        // Keys here differ from Paper's (display-name, ItemFlags, Unbreakable), and deserialize
        // needs lore, enchants and flags present.
        Map<String, Object> map = new LinkedHashMap<>();
        if (name != null) {
            map.put("name", MM.serialize(name));
        }
        map.put("lore", lore.stream().map(MM::serialize).toList());
        Map<String, Object> levels = new LinkedHashMap<>();
        enchants.forEach((enchantment, level) -> levels.put(enchantment.getKey().toString(), level));
        map.put("enchants", levels);
        map.put("flags", flags.stream().map(Enum::name).toList());
        map.put("unbreakable", unbreakable);
        return map;
    }

    public static ItemMeta deserialize(Map<String, Object> map) {
        ItemMeta meta = String.valueOf(map.get("==")).endsWith("PotionMeta") ? new PotionMeta() : new ItemMeta();
        if (map.get("name") instanceof String text) {
            meta.name = MM.deserialize(text);
        }
        List<Component> lore = new ArrayList<>();
        ((List<?>) map.get("lore")).forEach(line -> lore.add(MM.deserialize(String.valueOf(line))));
        meta.lore = lore;
        ((Map<?, ?>) map.get("enchants")).forEach((key, level) -> meta.enchants.put(RegistryAccess.registryAccess()
                .getRegistry(RegistryKey.ENCHANTMENT).get(NamespacedKey.fromString(String.valueOf(key))), (Integer) level));
        ((List<?>) map.get("flags")).forEach(flag -> meta.flags.add(ItemFlag.valueOf(String.valueOf(flag))));
        meta.unbreakable = Boolean.TRUE.equals(map.get("unbreakable"));
        if (meta instanceof PotionMeta potion && map.get("potion") instanceof String type) {
            potion.setBasePotionType(PotionType.valueOf(type));
        }
        return meta;
    }
}
