package dev.braleto.duelclub.stats;

import dev.braleto.duelclub.DuelClubPlugin;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

/** Tracks duel wins, losses and draws overall and per kit in {@code stats.yml}. */
public class StatsManager {

    private final DuelClubPlugin plugin;
    private final File file;
    private YamlConfiguration data;
    private boolean dirty;

    public StatsManager(DuelClubPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "stats.yml");
    }

    public void load() {
        if (!plugin.getDataFolder().exists() && !plugin.getDataFolder().mkdirs()) {
            plugin.getLogger().warning("Could not create the plugin data folder; stats will not persist.");
        }
        this.data = YamlConfiguration.loadConfiguration(file);
        // Runs every 1200 ticks (20 × 60), about once a minute at 20 ticks per second, with the
        // first run one minute after load.
        plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, this::saveIfDirty, 20L * 60, 20L * 60);
    }

    /** Records a decisive result: {@code winner} beat {@code loser} with the given kit. */
    public synchronized void recordResult(UUID winner, UUID loser, String kitId) {
        bump(winner, "wins", kitId);
        bump(loser, "losses", kitId);
        dirty = true;
    }

    /** Records that both participants drew the match. */
    public synchronized void recordDraw(UUID first, UUID second, String kitId) {
        bump(first, "draws", kitId);
        bump(second, "draws", kitId);
        dirty = true;
    }

    private void bump(UUID uuid, String field, String kitId) {
        // A null participant is skipped while the other side is still counted.
        if (uuid == null) {
            return;
        }
        String base = uuid.toString();
        data.set(base + "." + field, data.getInt(base + "." + field) + 1);
        // Per-kit counts live under uuid.kits.kitId.field; missing paths read as 0, so the first
        // bump stores 1.
        data.set(base + ".kits." + kitId + "." + field, data.getInt(base + ".kits." + kitId + "." + field) + 1);
    }

    public int wins(UUID uuid) {
        // Players with no record read as 0.
        return data.getInt(uuid + ".wins");
    }

    public int losses(UUID uuid) {
        return data.getInt(uuid + ".losses");
    }

    public int draws(UUID uuid) {
        return data.getInt(uuid + ".draws");
    }

    /** Flushes pending changes to disk. Also called asynchronously on a timer. */
    public synchronized void saveIfDirty() {
        if (!dirty) {
            return;
        }
        // Cleared before writing; a failed write marks the data dirty again so the next run retries it.
        dirty = false;
        try {
            data.save(file);
        } catch (IOException ex) {
            dirty = true;
            plugin.getLogger().warning("Could not save stats.yml: " + ex.getMessage());
        }
    }
}
