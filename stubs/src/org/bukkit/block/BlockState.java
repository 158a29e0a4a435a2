// Stand-in for the Paper server API.
package org.bukkit.block;

import org.bukkit.block.data.BlockData;

public class BlockState {
    private final BlockData data;

    public BlockState(BlockData data) { this.data = data; }

    public BlockData getBlockData() { return data; }
}
