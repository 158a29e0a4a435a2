package dev.braleto.duelclub.kit;

import java.util.List;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;

/**
 * A duel kit loaded from {@code config.yml}: a full inventory snapshot plus a
 * few rule flags. Item arrays are cloned on every {@code apply}.
 */
public record Kit(
        String id,
        String display,
        ItemStack[] contents,           // 36 slots: 0-8 hotbar, 9-35 main inventory
        ItemStack[] armor,              // [boots, leggings, chestplate, helmet]
        ItemStack offhand,
        List<PotionEffect> effects,
        boolean build,
        boolean naturalRegen,
        boolean hunger,
        int boxingHits,
        double maxHealth) {

    /** True if this kit is a boxing kit (hits deal knockback only). */
    public boolean isBoxing() {
        // Any positive hit count marks the kit as boxing, so 0 and negative values both mean a
        // normal kit.
        return boxingHits > 0;
    }

    /** Wipes the player and re-equips them with this kit's loadout. */
    public void apply(Player player) {
        PlayerInventory inv = player.getInventory();
        inv.clear();
        inv.setArmorContents(null);
        // Walks a snapshot, so removing effects never changes the collection being iterated.
        for (PotionEffect old : List.copyOf(player.getActivePotionEffects())) {
            player.removePotionEffect(old.getType());
        }

        // Health before contents: lowering max health clamps current health.
        double target = maxHealth;
        AttributeInstance max = player.getAttribute(Attribute.MAX_HEALTH);
        if (max != null) {
            max.setBaseValue(maxHealth);
            target = max.getValue(); // attribute modifiers may change the effective value
        }
        player.setHealth(target);

        // 20 is the full vanilla food bar. Saturation is set to the same value because it cannot
        // exceed the food level.
        player.setFoodLevel(20);
        player.setSaturation(20f);
        player.setExhaustion(0f);
        player.setFireTicks(0);
        player.setFreezeTicks(0);
        player.setFallDistance(0f);
        player.setLevel(0);
        player.setExp(0f);
        // zero() resets the vector in place, which clears any knockback carried over from before
        // the reset.
        player.setVelocity(player.getVelocity().zero());

        // Contents cloned per player so stacks stay independent.
        for (int slot = 0; slot < contents.length && slot < 36; slot++) {
            if (contents[slot] != null) {
                inv.setItem(slot, contents[slot].clone());
            }
        }
        ItemStack[] armorClone = new ItemStack[4];
        // Requires at least four armor entries. KitManager always builds a four-element array,
        // even when the kit has no armor.
        for (int i = 0; i < 4; i++) {
            armorClone[i] = armor[i] == null ? null : armor[i].clone();
        }
        inv.setArmorContents(armorClone);
        inv.setItemInOffHand(offhand == null ? null : offhand.clone());
        inv.setHeldItemSlot(0);

        // Added after the wipe above, so only this kit's effects remain.
        for (PotionEffect effect : effects) {
            player.addPotionEffect(effect);
        }
        player.updateInventory();
    }
}
