/*
 * Before each test, boot builds a Console in a JUnit temporary folder and casts its plug-in, then
 * start joins A and B through console lines. The helpers run lines in order, look players up by
 * name, start a duel directly through plugin.duels() with a kit from plugin.kits(), and give the
 * plug-in's pending folder.
 */
package dev.braleto.duelclub;

import dev.braleto.duelclub.duel.Match;

import java.io.File;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** Each test gets a stand-in server with the plug-in loaded from plugin.yml, and players A and B online. */
abstract class ServerTest {

    @TempDir
    File dir;
    Console console;
    DuelClubPlugin plugin;

    @BeforeEach
    void start() throws ReflectiveOperationException {
        boot();
        run("join A", "join B");
    }

    void boot() throws ReflectiveOperationException {
        console = new Console(dir);
        plugin = (DuelClubPlugin) console.plugin;
    }

    void run(String... lines) {
        for (String line : lines) {
            console.run(line);
        }
    }

    Player p(String name) { return console.server.getPlayerExact(name); }

    /**
     * True when any line the player received contains text as a substring, so surrounding
     * formatting does not matter.
     */
    static boolean got(Player player, String text) {
        return player.received().stream().anyMatch(line -> line.contains(text));
    }

    Match duel(String a, String b, String kit) {
        return plugin.duels().start(p(a), p(b), plugin.kits().get(kit));
    }

    File pending() { return new File(plugin.getDataFolder(), "pending"); }
}
