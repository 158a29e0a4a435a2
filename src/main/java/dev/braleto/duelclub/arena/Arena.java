package dev.braleto.duelclub.arena;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

/**
 * One arena from {@code config.yml}: two spawns, a spectator spot, the box
 * between its two corners, and the blocks a duel changed inside it.
 */
public class Arena {

    private final Location spawnA;
    private final Location spawnB;
    private final Location spectatorSpot;
    private final Location min;
    private final Location max;

    /** The first data remembered for each changed block; the reset puts it back. */
    private final Map<Block, BlockData> original = new LinkedHashMap<>();
    /** Blocks placed during the current duel, the only ones a fighter may break. */
    private final Set<Block> placed = new HashSet<>();

    public Arena(Location spawnA, Location spawnB, Location spectatorSpot, Location cornerA, Location cornerB) {
        this.spawnA = spawnA;
        this.spawnB = spawnB;
        this.spectatorSpot = spectatorSpot;
        this.min = new Location(cornerA.getWorld(), Math.min(cornerA.getX(), cornerB.getX()),
                Math.min(cornerA.getY(), cornerB.getY()), Math.min(cornerA.getZ(), cornerB.getZ()));
        this.max = new Location(cornerA.getWorld(), Math.max(cornerA.getX(), cornerB.getX()),
                Math.max(cornerA.getY(), cornerB.getY()), Math.max(cornerA.getZ(), cornerB.getZ()));
    }

    // Copies, so a caller that moves a location never moves the arena.
    public Location spawnA() { return spawnA.clone(); }

    public Location spawnB() { return spawnB.clone(); }

    public Location spectatorSpot() { return spectatorSpot.clone(); }

    /** The point midway between the two spawns. */
    public Location center() {
        return new Location(spawnA.getWorld(), (spawnA.getX() + spawnB.getX()) / 2,
                (spawnA.getY() + spawnB.getY()) / 2, (spawnA.getZ() + spawnB.getZ()) / 2);
    }

    /** True inside the box between the two corners, edges included, in the arena's world. */
    public boolean contains(Location location) {
        return location.getWorld() != null && location.getWorld().equals(min.getWorld())
                && location.getX() >= min.getX() && location.getX() <= max.getX()
                && location.getY() >= min.getY() && location.getY() <= max.getY()
                && location.getZ() >= min.getZ() && location.getZ() <= max.getZ();
    }

    public void markPlaced(Block block, BlockData before) {
        original.putIfAbsent(block, before);
        placed.add(block);
    }

    public boolean isPlaced(Block block) { return placed.contains(block); }

    public void unmarkPlaced(Block block) { placed.remove(block); }

    public void markDirty(Block block) { original.putIfAbsent(block, block.getBlockData()); }

    /** Puts every remembered block back to the first data remembered for it. */
    public void reset() {
        original.forEach(Block::setBlockData);
        original.clear();
        placed.clear();
    }
}
