/*
 * Drives the whole plug-in through ServerTest's helpers. run steps ticks, moves, hits, places,
 * quits and joins; duel starts a match, and boot enables the plug-in again on the same data. got
 * checks what a player was told. Each test checks results players can see: items, world, game
 * mode, messages, stored snapshots, stats and arena blocks.
 */
package dev.braleto.duelclub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.braleto.duelclub.duel.Match;
import dev.braleto.duelclub.stats.StatsManager;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class DuelClubPluginTest extends ServerTest {

    /**
     * A diamond stack in slot 0 marks the player's own inventory, which the kit replaces and the
     * restore must bring back.
     */
    private void giveDiamond(Player player) {
        player.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 3));
    }

    private static void assertHandedBack(Player player) {
        assertEquals(Material.DIAMOND, player.getInventory().getItem(0).getType());
        // Handed back means out of the arena world into the main one.
        assertEquals("world", player.getLocation().getWorld().getName());
        assertEquals(GameMode.SURVIVAL, player.getGameMode());
    }

    @Test
    void enablesWithKitsArenasCommandListenerAndTicking() {
        // Kit ids come in the order of config.yml.
        assertEquals(List.of("sword", "boxing", "build"), plugin.kits().ids());
        assertEquals("duel_arenas", plugin.arenas().world().getName());
        run("A /duel");
        assertTrue(got(p("A"), "sword (Sword), boxing (Boxing), build (Build)"));

        duel("A", "B", "sword");
        double x = p("A").getLocation().getX();
        // After 20 ticks the countdown shows 5 and the move is undone, so the x coordinate stays
        // the same.
        run("tick 20", "move A 5 65 5");
        assertTrue(got(p("A"), "[title] 5"));
        assertEquals(x, p("A").getLocation().getX());
    }

    @Test
    void duelRunsToItsEndThenHandsBothBackAndResetsTheArena() {
        giveDiamond(p("A"));
        giveDiamond(p("B"));
        Match match = duel("A", "B", "build");
        // One stored snapshot per fighter as soon as the match starts.
        assertEquals(2, pending().list().length);
        assertEquals(Material.IRON_SWORD, p("A").getInventory().getItem(0).getType());
        // 120 ticks carry the match past its countdown, so the block can be placed while fighting.
        run("tick 120", "place A 0 66 0 oak_planks");
        Block block = plugin.arenas().world().getBlockAt(0, 66, 0);
        assertEquals(Material.OAK_PLANKS, block.getBlockData().getMaterial());

        // Four hits of 5 take B from 20 health to 0 and end the match.
        run("hit A B 5", "hit A B 5", "hit A B 5", "hit A B 5");
        assertEquals(Match.State.ENDED, match.state());
        // The 80 ticks cover the delay after the end, after which the match is disposed of and the
        // players restored.
        run("tick 80");
        assertNull(plugin.duels().matchOf(p("A")));
        assertHandedBack(p("A"));
        assertHandedBack(p("B"));
        assertEquals(0, pending().list().length);
        // The placed block is put back to air by the arena reset.
        assertEquals(Material.AIR, block.getBlockData().getMaterial());
        // The freed arena is first in config order again, so acquire returns it.
        assertSame(match.arena(), plugin.arenas().acquire());
    }

    @Test
    void snapshotsLeftByACrashAreHandedBackOnJoin() throws ReflectiveOperationException {
        giveDiamond(p("A"));
        duel("A", "B", "sword");
        // Booting without a stop leaves both snapshots stored, as after a crash.
        boot();
        assertEquals(2, pending().list().length);
        run("join A");
        assertHandedBack(p("A"));
        assertTrue(got(p("A"), "cut short"));
        // Only B's snapshot remains, since B has not joined since the reboot.
        assertEquals(1, pending().list().length);
    }

    @Test
    void quitterLosesAndIsRestoredAndShutdownRestoresEveryoneAndSavesStats() throws ReflectiveOperationException {
        Player a = p("A");
        giveDiamond(a);
        giveDiamond(p("B"));
        duel("A", "B", "sword");
        // A quits mid-fight, so B wins by default and A is restored on the way out.
        run("tick 120", "quit A");
        assertTrue(got(p("B"), "logged out."));
        assertTrue(got(p("B"), "[title] VICTORY"));
        assertEquals(1, plugin.stats().wins(p("B").getUniqueId()));
        assertHandedBack(a);

        run("tick 80", "join C");
        giveDiamond(p("C"));
        duel("B", "C", "sword");
        run("stop");
        assertTrue(got(p("C"), "server stopping"));
        assertHandedBack(p("B"));
        assertHandedBack(p("C"));
        UUID b = p("B").getUniqueId();
        // The win survives the restart only if onDisable's save wrote it.
        boot();
        assertEquals(1, plugin.stats().wins(b));
    }

    @Test
    void resultsRecordedWhileTheTimerSavesOffTheMainThreadAreAllSaved() throws ReflectiveOperationException {
        StatsManager stats = plugin.stats();
        // Many preloaded results make each save slow, so saves and new results overlap.
        for (int i = 0; i < 15000; i++) {
            stats.recordResult(UUID.randomUUID(), UUID.randomUUID(), "sword");
        }
        AtomicBoolean done = new AtomicBoolean();
        // Saves in a loop on another thread until the main loop below finishes.
        CompletableFuture<Void> timer = CompletableFuture.runAsync(() -> {
            while (!done.get()) {
                stats.saveIfDirty();
            }
        });
        UUID winner = UUID.randomUUID();
        int results = 0;
        // Records wins for one player for 300 ms, counting each one in results.
        for (long end = System.nanoTime() + 300_000_000L; System.nanoTime() < end; results++) {
            stats.recordResult(winner, UUID.randomUUID(), "sword");
        }
        done.set(true);
        timer.join();
        // A last save after the loop catches results recorded after the final background save.
        stats.saveIfDirty();
        boot();
        // Every win recorded during the overlap must be in the saved file.
        assertEquals(results, plugin.stats().wins(winner));
    }
}
