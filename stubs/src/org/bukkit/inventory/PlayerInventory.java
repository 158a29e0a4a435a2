// Stand-in for the Paper server API.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

public class PlayerInventory {
    private final ItemStack[] storage = new ItemStack[36];
    private final ItemStack[] armor = new ItemStack[4];
    private ItemStack offhand;
    private int held;

    /**
     * Slots past 35 throw here; Paper maps 36 to 40 to armour and off hand.
     */
    public ItemStack getItem(int slot) { return storage[slot]; }
    public void setItem(int slot, ItemStack item) { storage[slot] = item; }
    public ItemStack[] getStorageContents() { return storage.clone(); }
    public void setStorageContents(ItemStack[] items) { fill(storage, items); }
    public ItemStack[] getArmorContents() { return armor.clone(); }
    public void setArmorContents(ItemStack[] items) { fill(armor, items); }
    public ItemStack getItemInOffHand() { return offhand == null ? new ItemStack(Material.AIR, 1) : offhand; }
    public void setItemInOffHand(ItemStack item) { offhand = item; }
    public void setHeldItemSlot(int slot) { held = slot; }

    public void clear() {
        Arrays.fill(storage, null);
        Arrays.fill(armor, null);
        offhand = null;
    }

    private static void fill(ItemStack[] slots, ItemStack[] items) {
        Arrays.fill(slots, null);
        // Extra items are ignored; Paper rejects an over-long array.
        for (int i = 0; items != null && i < Math.min(slots.length, items.length); i++) {
            slots[i] = items[i];
        }
    }
}
