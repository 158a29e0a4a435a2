// Stand-in for the Paper server API.
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Location getLocation() { return new Location(world, x, y, z); }
    public BlockData getBlockData() { return world.getBlockData(x, y, z); }
    /**
     * Only stores the data; Bukkit's setBlockData also applies physics to neighbours by default.
     */
    public void setBlockData(BlockData data) { world.setBlockData(x, y, z, data); }
    public BlockState getState() { return new BlockState(getBlockData()); }

    @Override
    public boolean equals(Object other) {
        return other instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() { return Objects.hash(world.getName(), x, y, z); }
}
