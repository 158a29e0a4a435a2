package dev.braleto.duelclub.duel;

import dev.braleto.duelclub.DuelClubPlugin;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Crash insurance for in-progress duels.
 * <p>
 * Each captured player snapshot is persisted to its own file and deleted
 * once it has been handed back. If the server dies mid-duel,
 * {@link #loadAll()} finds the leftovers on the next start-up.
 */
public class SnapshotStore {

    private final DuelClubPlugin plugin;

    private final File folder;

    public SnapshotStore(DuelClubPlugin plugin) {
        this.plugin = plugin;
        this.folder = new File(plugin.getDataFolder(), "pending");
    }

    public void init() {
        // If this fails, later put calls fail too and each logs its own error.
        if (!folder.exists() && !folder.mkdirs()) {
            plugin.getLogger().severe("Could not create " + folder
                    + " - duels will not survive a server crash.");
        }
    }

    public void put(UUID uuid, PlayerSnapshot snapshot) {
        YamlConfiguration config = new YamlConfiguration();
        snapshot.save(config.createSection("snapshot"));
        try {
            // There is one file per player, and a newer snapshot replaces any earlier one.
            config.save(fileFor(uuid));
        } catch (IOException ex) {
            plugin.getLogger().severe("Could not persist duel snapshot for "
                    + uuid + ": " + ex.getMessage());
        }
    }

    public void clear(UUID uuid) {
        File file = fileFor(uuid);
        // A missing file is not an error, so clearing twice is harmless.
        if (file.exists() && !file.delete()) {
            plugin.getLogger().warning("Could not delete stale snapshot " + file);
        }
    }

    /**
     * Reads every pending snapshot but does <em>not</em> restore anything.
     * Files with an empty snapshot section are deleted.
     *
     * @return pending snapshots keyed by player; never {@code null}
     */
    public Map<UUID, PlayerSnapshot> loadAll() {
        Map<UUID, PlayerSnapshot> out = new HashMap<>();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".yml"));
        // listFiles gives null when the folder is missing or unreadable, which yields an empty
        // map.
        if (files == null) {
            return out;
        }
        for (File file : files) {
            // This strips the four-character ".yml" suffix that fileFor appends.
            String raw = file.getName().substring(0, file.getName().length() - 4);
            try {
                UUID uuid = UUID.fromString(raw);
                ConfigurationSection section = YamlConfiguration.loadConfiguration(file)
                        .getConfigurationSection("snapshot");
                if (section == null) {
                    plugin.getLogger().warning("Snapshot " + file.getName()
                            + " is empty, deleting.");
                    clear(uuid);
                } else {
                    out.put(uuid, PlayerSnapshot.load(section));
                }
            } catch (IllegalArgumentException ex) {
                // A file whose name is not a UUID is skipped and left on disk.
                plugin.getLogger().warning("Ignoring unreadable snapshot file "
                        + file.getName());
            }
        }
        return out;
    }

    private File fileFor(UUID uuid) {
        // The name is the UUID's string form, which UUID.fromString in loadAll reads back.
        return new File(folder, uuid + ".yml");
    }
}
