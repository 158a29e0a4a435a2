// Stand-in for the Paper server API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BlockBreakEvent extends BlockEvent {
    private final Player player;
    private boolean dropItems = true;
    private int exp;

    public BlockBreakEvent(Block block, Player player) {
        super(block);
        this.player = player;
    }

    public Player getPlayer() { return player; }
    /**
     * Only stored; Paper also offers isDropItems and getExpToDrop.
     */
    public void setDropItems(boolean dropItems) { this.dropItems = dropItems; }
    public void setExpToDrop(int exp) { this.exp = exp; }
}
