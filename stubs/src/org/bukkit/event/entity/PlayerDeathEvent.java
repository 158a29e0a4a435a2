// Stand-in for the Paper server API.
package org.bukkit.event.entity;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends EntityEvent {
    private final List<ItemStack> drops;
    private int droppedExp;
    private boolean keepInventory;
    private boolean keepLevel;
    private Component deathMessage;

    public PlayerDeathEvent(Player player, List<ItemStack> drops) {
        super(player);
        this.drops = drops;
    }

    @Override
    public Player getEntity() { return (Player) super.getEntity(); }

    public List<ItemStack> getDrops() { return drops; }
    /**
     * These three setters only store; Paper also has getDroppedExp, getKeepLevel and
     * deathMessage().
     */
    public void setDroppedExp(int exp) { this.droppedExp = exp; }
    public boolean getKeepInventory() { return keepInventory; }
    public void setKeepInventory(boolean keepInventory) { this.keepInventory = keepInventory; }
    public void setKeepLevel(boolean keepLevel) { this.keepLevel = keepLevel; }
    public void deathMessage(Component deathMessage) { this.deathMessage = deathMessage; }
}
