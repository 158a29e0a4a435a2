package dev.braleto.duelclub.arena;

import dev.braleto.duelclub.DuelClubPlugin;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.configuration.ConfigurationSection;

/** Loads the arena world and its arenas, and hands out free arenas to new matches. */
public class ArenaManager {

    private final DuelClubPlugin plugin;
    /** Insertion-ordered, so arenas are handed out in the order of config.yml. */
    private final Map<String, Arena> arenas = new LinkedHashMap<>();
    private final Set<Arena> busy = new HashSet<>();
    private World world;

    public ArenaManager(DuelClubPlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {
        String name = plugin.getConfig().getString("settings.arena-world", "duel_arenas");
        // A world that is not loaded yet is loaded, or created, the way Paper does it.
        world = plugin.getServer().getWorld(name);
        if (world == null) {
            world = plugin.getServer().createWorld(new WorldCreator(name));
        }
        arenas.clear();
        ConfigurationSection root = plugin.getConfig().getConfigurationSection("arenas");
        if (root == null) {
            plugin.getLogger().warning("No 'arenas' section in config.yml - no duel can start.");
            return;
        }
        for (String id : root.getKeys(false)) {
            ConfigurationSection section = root.getConfigurationSection(id);
            try {
                arenas.put(id, new Arena(at(section, "spawn-a"), at(section, "spawn-b"),
                        at(section, "spectator"), at(section, "corner-a"), at(section, "corner-b")));
            } catch (RuntimeException ex) {
                plugin.getLogger().warning("Skipping arena '" + id + "': " + ex.getMessage());
            }
        }
        plugin.getLogger().info("Loaded " + arenas.size() + " arenas in " + name);
    }

    /** A location written as [x, y, z] or [x, y, z, yaw]. */
    private Location at(ConfigurationSection section, String key) {
        List<?> raw = section.getList(key, List.of());
        if (raw.size() < 3) {
            throw new IllegalArgumentException("'" + key + "' needs x, y and z");
        }
        float yaw = raw.size() > 3 ? ((Number) raw.get(3)).floatValue() : 0f;
        return new Location(world, ((Number) raw.get(0)).doubleValue(), ((Number) raw.get(1)).doubleValue(),
                ((Number) raw.get(2)).doubleValue(), yaw, 0f);
    }

    public World world() { return world; }

    /** Takes the first free arena for a new match, or null when all are in use. */
    public Arena acquire() {
        for (Arena arena : arenas.values()) {
            if (busy.add(arena)) {
                return arena;
            }
        }
        return null;
    }

    /** Resets the arena's blocks and frees it. */
    public void release(Arena arena) {
        arena.reset();
        busy.remove(arena);
    }
}
