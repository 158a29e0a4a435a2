/*
 * Tests /duel as typed by players and the fight rules a duel enforces. Each test scripts players,
 * ticks and hits with run, then reads replies with got, match state, game modes, stats and arena
 * blocks. Refusals are checked alongside the successful paths, including the console, offline
 * targets, busy players, missing permission and a full set of arenas.
 */
package dev.braleto.duelclub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.braleto.duelclub.duel.Match;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.Test;

/** Players typing /duel, refusals included. */
class DuelCommandTest extends ServerTest {

    @Test
    void challengeAcceptFightAndStats() {
        run("A /duel B sword");
        assertTrue(got(p("B"), "A challenges you to a Sword duel"));
        // B lands one hit and A four, each of A's for 5, so B drops from 20 to 0 and the summary
        // reads hits 4/1.
        run("B /duel accept", "tick 120", "hit B A 2", "hit A B 5", "hit A B 5", "hit A B 5", "hit A B 5");
        assertTrue(got(p("A"), "A beat B"));
        assertTrue(got(p("A"), "hits 4/1"));
        assertTrue(got(p("A"), "[title] VICTORY Sword"));
        assertTrue(got(p("B"), "[title] DEFEAT Sword"));
        run("tick 80", "A /duel stats", "A /duel stats B");
        assertTrue(got(p("A"), "A wins 1 | losses 0 | draws 0"));
        assertTrue(got(p("A"), "B wins 0 | losses 1 | draws 0"));
    }

    @Test
    void challengeRefusals() {
        List<String> said = new ArrayList<>();
        console.server.dispatchCommand(new CommandSender() {
            @Override public String getName() { return "CONSOLE"; }
            @Override public boolean hasPermission(String name) { return true; }
            @Override public void sendMessage(Component message) {
                said.add(PlainTextComponentSerializer.plainText().serialize(message));
            }
        }, "duel A sword");
        assertTrue(said.get(0).contains("Only players can duel."));
        // Covers an offline target, a self challenge and an unknown kit in turn, before C joins
        // for the busy checks.
        run("A /duel Z sword", "A /duel A sword", "A /duel B axe", "join C");
        assertTrue(got(p("A"), "No player named Z is online."));
        assertTrue(got(p("A"), "You cannot duel yourself."));
        assertTrue(got(p("A"), "Unknown kit axe. Kits: sword, boxing, build"));
        duel("A", "B", "sword");
        // C challenges A, who is fighting, and A, fighting, challenges C.
        run("C /duel A sword", "A /duel C sword");
        assertTrue(got(p("C"), "A is already in a duel."));
        assertTrue(got(p("A"), "You are already in a duel."));
    }

    @Test
    void acceptTakesTheNewestChallengeAndRefusesWithoutOne() {
        run("join C", "join D", "join E", "join F", "A /duel accept");
        assertTrue(got(p("A"), "Nobody online has challenged you."));
        // A receives three challenges and only B's build one, the newest, is accepted; E's
        // challenge to C is separate and leaves C without a match.
        run("C /duel A boxing", "C /duel A sword", "B /duel A build", "E /duel C sword", "A /duel accept");
        assertEquals("build", plugin.duels().matchOf(p("B")).kit().id());
        assertNull(plugin.duels().matchOf(p("C")));

        // D's quit removes both the challenge D sent and the one waiting for D, so neither accept
        // finds one after D rejoins.
        run("D /duel F sword", "F /duel D boxing", "quit D", "join D", "F /duel accept", "D /duel accept");
        assertTrue(got(p("F"), "Nobody online has challenged you."));
        assertTrue(got(p("D"), "Nobody online has challenged you."));
        duel("E", "F", "sword");
        // C's challenge from E fails because E is now fighting; with the B–A and E–F duels both
        // running, D's challenge finds no free arena.
        run("C /duel accept", "D /duel C sword", "C /duel accept");
        assertTrue(got(p("C"), "One of you is already in a duel."));
        assertTrue(got(p("C"), "No arena is free right now."));
    }

    @Test
    void spectateAndLeave() {
        run("join C");
        duel("A", "B", "sword");
        // Watching oneself fails, leave fails before watching, watching A works, a second watch
        // fails, and a fighter cannot watch.
        run("C /duel spectate C", "C /duel leave", "C /duel spectate A", "C /duel spectate B", "A /duel spectate B");
        assertTrue(got(p("C"), "C is not duelling."));
        assertTrue(got(p("C"), "You are not watching a duel."));
        assertTrue(got(p("A"), "C is now spectating."));
        assertTrue(got(p("C"), "You are already watching a duel."));
        assertTrue(got(p("A"), "You cannot watch while you are duelling."));
        assertEquals(GameMode.SPECTATOR, p("C").getGameMode());
        run("C /duel leave");
        assertEquals(GameMode.SURVIVAL, p("C").getGameMode());
        assertEquals("world", p("C").getLocation().getWorld().getName());
        assertNull(plugin.duels().matchOf(p("C")));
    }

    @Test
    void reloadNeedsAdminAndReadsTheKitsAgain() throws IOException {
        // A first tries without permission, then is made operator.
        run("A /duel reload", "op A");
        assertTrue(got(p("A"), "You may not reload DuelClub."));
        File config = new File(plugin.getDataFolder(), "config.yml");
        String text = Files.readString(config.toPath());
        // Cuts config.yml just before the boxing kit, so only sword remains.
        Files.writeString(config.toPath(), text.substring(0, text.indexOf("  boxing:")));
        run("A /duel reload");
        assertTrue(got(p("A"), "Reloaded config.yml: 1 kits."));
        assertEquals(List.of("sword"), plugin.kits().ids());
    }

    // ------------------------------------------------------------------
    // fight rules
    // ------------------------------------------------------------------

    @Test
    void boxingEndsAtItsHitGoalWithoutDamage() {
        Match match = duel("A", "B", "boxing");
        run("tick 120");
        // Boxing deals no damage, so B stays at 20 health after 99 hits and the match is still
        // fighting.
        for (int i = 0; i < 99; i++) {
            run("hit A B 5");
        }
        assertEquals(20.0, p("B").getHealth());
        assertEquals(Match.State.FIGHTING, match.state());
        // The hundredth hit reaches the boxing hit goal and ends the duel.
        run("hit A B 5");
        assertTrue(got(p("A"), "[title] VICTORY Boxing"));
    }

    @Test
    void timeLimitGivesTheDuelToMoreHitsAndDrawsOnEqualHits() {
        // A time limit of 1 is short enough for the 20 ticks after the hits to reach it.
        plugin.getConfig().set("settings.time-limit", 1);
        duel("A", "B", "sword");
        // A lands two hits to B's one, so A wins on hits when time runs out.
        run("tick 120", "hit A B 1", "hit A B 1", "hit B A 1", "tick 20");
        assertTrue(got(p("A"), "Time limit reached."));
        assertTrue(got(p("A"), "[title] VICTORY"));
        run("tick 80");
        duel("A", "B", "sword");
        // One hit each makes the timed-out duel a draw, recorded in stats.
        run("tick 120", "hit A B 1", "hit B A 1", "tick 20");
        assertTrue(got(p("B"), "[title] DRAW"));
        assertEquals(1, plugin.stats().draws(p("B").getUniqueId()));
    }

    @Test
    void fallingBelowY60LosesTheDuel() {
        duel("A", "B", "sword");
        // y 59 is below the y 60 floor, and the next tick ends the duel for A.
        run("tick 120", "move A 0.5 59 -9.5", "tick");
        assertTrue(got(p("B"), "fell out of the arena."));
        assertTrue(got(p("B"), "[title] VICTORY"));
    }

    @Test
    void onlyAllowedCommandsRunDuringADuelUnlessAdmin() {
        duel("A", "B", "sword");
        // /spawn is blocked for a fighter, /duel stats is allowed, and as operator /spawn passes
        // through to the server, which does not know it.
        run("A /spawn", "A /duel stats", "op A", "A /spawn");
        assertTrue(got(p("A"), "You cannot use /spawn during a duel."));
        assertTrue(got(p("A"), "A wins 0"));
        assertTrue(got(p("A"), "Unknown command: spawn"));
    }

    @Test
    void arenaWorldIsProtectedFromNonFighters() {
        World arenas = plugin.arenas().world();
        p("A").teleport(arenas.getSpawnLocation());
        arenas.getBlockAt(1, 65, 1).setBlockData(new BlockData(Material.STONE));
        // A non-fighter can neither place nor break blocks in the arena world; only an operator's
        // break goes through.
        run("place A 1 66 1 stone", "break A 1 65 1");
        assertEquals(Material.AIR, arenas.getBlockAt(1, 66, 1).getBlockData().getMaterial());
        assertEquals(Material.STONE, arenas.getBlockAt(1, 65, 1).getBlockData().getMaterial());
        run("op A", "break A 1 65 1");
        assertEquals(Material.AIR, arenas.getBlockAt(1, 65, 1).getBlockData().getMaterial());
    }
}
