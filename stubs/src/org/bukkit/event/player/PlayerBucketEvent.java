// Stand-in for the Paper server API.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public abstract class PlayerBucketEvent extends PlayerEvent {
    private final Block block;

    public PlayerBucketEvent(Player player, Block block) {
        super(player);
        this.block = block;
    }

    public Block getBlock() { return block; }
}
