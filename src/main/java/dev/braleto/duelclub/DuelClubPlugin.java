/*
 * Wires the duel plug-in together and hands crash-left player state back. On enable it loads kits,
 * arenas and stats from config, opens the snapshot store and copies every snapshot it still holds
 * into the pending map, then creates the match manager. After that it registers listeners and the
 * /duel executor and starts a timer that ticks the matches. Other classes reach the managers
 * through the accessors, which stay null until onEnable has assigned them. On disable, running
 * matches are shut down and changed stats are saved.
 */
package dev.braleto.duelclub;

import dev.braleto.duelclub.arena.ArenaManager;
import dev.braleto.duelclub.command.DuelCommand;
import dev.braleto.duelclub.duel.DuelManager;
import dev.braleto.duelclub.duel.PlayerSnapshot;
import dev.braleto.duelclub.duel.SnapshotStore;
import dev.braleto.duelclub.kit.KitManager;
import dev.braleto.duelclub.listener.MatchListener;
import dev.braleto.duelclub.stats.StatsManager;
import dev.braleto.duelclub.util.Msg;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** DuelClub: one-on-one duels in arenas of a dedicated world. */
public class DuelClubPlugin extends JavaPlugin {

    private KitManager kits;
    private ArenaManager arenas;
    private StatsManager stats;
    private SnapshotStore snapshots;
    private DuelManager duels;
    /** Snapshots left by a crash, waiting for their players to join. */
    private final Map<UUID, PlayerSnapshot> pending = new HashMap<>();

    @Override
    public void onEnable() {
        saveDefaultConfig();
        kits = new KitManager(this);
        kits.load();
        // Arenas before snapshots, so a snapshot taken in the arena world finds it loaded.
        arenas = new ArenaManager(this);
        arenas.load();
        stats = new StatsManager(this);
        stats.load();
        snapshots = new SnapshotStore(this);
        snapshots.init();
        // Snapshots found here belong to duels that never finished; each waits in memory until
        // recoverIfPending is called for its player.
        pending.putAll(snapshots.loadAll());
        duels = new DuelManager(this);

        getServer().getPluginManager().registerEvents(new MatchListener(this), this);
        DuelCommand command = new DuelCommand(this);
        getCommand("duel").setExecutor(command);
        // The same command object is also a listener, so its quit handler can drop challenges to
        // and from a leaving player.
        getServer().getPluginManager().registerEvents(command, this);
        // A delay and period of one tick run DuelManager.tick once every server tick, starting on
        // the next one.
        getServer().getScheduler().runTaskTimer(this, duels::tick, 1L, 1L);
    }

    @Override
    public void onDisable() {
        // Null checks cover an onEnable that stopped before assigning these fields.
        if (duels != null) {
            duels.shutdown();
        }
        if (stats != null) {
            stats.saveIfDirty();
        }
    }

    public DuelManager duels() { return duels; }

    public ArenaManager arenas() { return arenas; }

    public SnapshotStore snapshots() { return snapshots; }

    public StatsManager stats() { return stats; }

    public KitManager kits() { return kits; }

    public Location mainSpawn() {
        // The first world in the server's list; tests expect players handed back to it to be in
        // "world".
        return getServer().getWorlds().get(0).getSpawnLocation();
    }

    /** Hands back a snapshot that a crash left for this player. Returns true if there was one. */
    public boolean recoverIfPending(Player player) {
        // Removing before restoring means a second call for the same player finds nothing and
        // returns false.
        PlayerSnapshot snapshot = pending.remove(player.getUniqueId());
        if (snapshot == null) {
            return false;
        }
        snapshot.restore(player);
        // Clearing the stored copy after restoring keeps a later restart from restoring the same
        // state again.
        snapshots.clear(player.getUniqueId());
        player.sendMessage(Msg.of("<gray>Your last duel was cut short; your items and place are back.</gray>"));
        return true;
    }
}
