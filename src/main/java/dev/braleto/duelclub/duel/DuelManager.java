package dev.braleto.duelclub.duel;

import dev.braleto.duelclub.DuelClubPlugin;
import dev.braleto.duelclub.arena.Arena;
import dev.braleto.duelclub.kit.Kit;
import dev.braleto.duelclub.util.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

/** Keeps every running match: starts them, ticks them and disposes of them. */
public class DuelManager {

    private final DuelClubPlugin plugin;
    private final List<Match> matches = new ArrayList<>();

    public DuelManager(DuelClubPlugin plugin) {
        this.plugin = plugin;
    }

    /** Starts a match in a free arena, or returns null; when no arena is free, both players are told. */
    public Match start(Player a, Player b, Kit kit) {
        Arena arena = plugin.arenas().acquire();
        if (arena == null) {
            Component busy = Msg.of("<red>No arena is free right now. Try again in a moment.</red>");
            a.sendMessage(busy);
            b.sendMessage(busy);
            return null;
        }
        Match match = new Match(plugin, arena, kit, a, b);
        try {
            match.begin();
        } catch (RuntimeException ex) {
            // begin checks both players before changing either, so only the arena needs freeing.
            plugin.arenas().release(arena);
            plugin.getLogger().warning("Could not start a duel: " + ex.getMessage());
            return null;
        }
        matches.add(match);
        return match;
    }

    /** The match the player fights in or watches, else null. */
    public Match matchOf(Player player) {
        UUID uuid = player.getUniqueId();
        for (Match match : matches) {
            if (match.isParticipant(uuid) || match.isSpectator(uuid)) {
                return match;
            }
        }
        return null;
    }

    public void tick() {
        // A copy, since a match that ends its delay disposes of itself mid-loop.
        for (Match match : List.copyOf(matches)) {
            match.tick();
        }
    }

    public void dispose(Match match) {
        if (matches.remove(match)) {
            match.cleanup();
        }
    }

    public void handleQuit(Player player) {
        Match match = matchOf(player);
        if (match == null) {
            return;
        }
        // finish first: it strips effects, which restoreNow then puts back.
        if (match.isParticipant(player.getUniqueId())) {
            match.finish(match.opponentOf(player.getUniqueId()), Match.Reason.QUIT);
        }
        match.restoreNow(player);
    }

    /** Ends every match for a server stop and hands everyone back. */
    public void shutdown() {
        for (Match match : List.copyOf(matches)) {
            match.finish(null, Match.Reason.SHUTDOWN);
            match.cleanup();
        }
        matches.clear();
    }
}
