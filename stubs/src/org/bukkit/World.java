// Stand-in for the Paper server API.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

public class World {
    private static final BlockData AIR = new BlockData(Material.AIR);

    private final String name;
    private final Map<List<Integer>, BlockData> blocks = new HashMap<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    /**
     * Every world has this fixed spawn, where Bukkit returns each world's own settable spawn
     * point.
     */
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public BlockData getBlockData(int x, int y, int z) { return blocks.getOrDefault(List.of(x, y, z), AIR); }

    public void setBlockData(int x, int y, int z, BlockData data) { blocks.put(List.of(x, y, z), data); }
}
