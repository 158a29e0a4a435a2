/*
 * Parses /duel into challenge, accept, spectate, leave, stats and reload, checking each request
 * against the running matches before acting. Reload is the only subcommand any sender may use;
 * every other one needs a player. Challenges wait in a map keyed by the challenged player, so a
 * newer one replaces the older. Accept takes the waiting challenge out and asks DuelManager to
 * start the match. A player who quits loses both the challenge waiting for them and any challenge
 * they sent.
 */
package dev.braleto.duelclub.command;

import dev.braleto.duelclub.DuelClubPlugin;
import dev.braleto.duelclub.duel.Match;
import dev.braleto.duelclub.kit.Kit;
import dev.braleto.duelclub.util.Msg;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * {@code /duel}: challenge, accept, spectate, leave, stats and reload. Only
 * the newest challenge to each player is kept.
 */
public class DuelCommand implements CommandExecutor, Listener {

    /**
     * Only the challenger's id is kept, so accept has to look the player up again and finds null
     * once they are offline.
     */
    private record Challenge(UUID from, Kit kit) { }

    private final DuelClubPlugin plugin;
    /** The newest challenge, by the challenged player. */
    private final Map<UUID, Challenge> challenges = new HashMap<>();

    public DuelCommand(DuelClubPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments, sub is empty, falls to the default branch and prints usage, since
        // args.length is not 2.
        String sub = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        // Checked before the player test so the console can reload; "/duel reload x" has two
        // arguments and is instead handled as a challenge to a player named reload.
        if (sub.equals("reload") && args.length == 1) {
            reload(sender);
            return true;
        }
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Msg.of("<red>Only players can duel.</red>"));
            return true;
        }
        // Any first word other than the four listed is taken as a player name, so "/duel B sword"
        // challenges B with the sword kit; extra arguments after accept or leave are ignored.
        switch (sub) {
            case "accept" -> accept(player);
            case "spectate" -> {
                if (args.length == 2) {
                    spectate(player, args[1]);
                } else {
                    usage(player);
                }
            }
            case "leave" -> leave(player);
            // Without a name, players see their own stats.
            case "stats" -> stats(player, args.length > 1 ? args[1] : player.getName());
            default -> {
                if (args.length == 2) {
                    challenge(player, args[0], args[1]);
                } else {
                    usage(player);
                }
            }
        }
        return true;
    }

    private void challenge(Player player, String targetName, String kitId) {
        Player target = online(player, targetName);
        if (target == null) {
            return;
        }
        // The kit is looked up before the self check but only used once that check has passed.
        Kit kit = plugin.kits().get(kitId);
        if (target.equals(player)) {
            player.sendMessage(Msg.of("<red>You cannot duel yourself.</red>"));
        } else if (kit == null) {
            player.sendMessage(Msg.of("<red>Unknown kit <white><kit></white>. Kits: <white><kits></white></red>",
                    "kit", kitId, "kits", String.join(", ", plugin.kits().ids())));
        } else if (plugin.duels().matchOf(player) != null) {
            player.sendMessage(Msg.of("<red>You are already in a duel.</red>"));
        } else if (plugin.duels().matchOf(target) != null) {
            player.sendMessage(Msg.of("<red><name> is already in a duel.</red>", "name", target.getName()));
        } else {
            // put replaces any earlier challenge to the same target, whoever sent it.
            challenges.put(target.getUniqueId(), new Challenge(player.getUniqueId(), kit));
            player.sendMessage(Msg.of("<gray>You challenged <white><name></white> to a <yellow><kit></yellow> duel.</gray>",
                    "name", target.getName(), "kit", kit.display()));
            target.sendMessage(Msg.of("<white><name></white> <gray>challenges you to a <yellow><kit></yellow> duel."
                    + " Type <white>/duel accept</white>.</gray>", "name", player.getName(), "kit", kit.display()));
        }
    }

    private void accept(Player player) {
        // The challenge is removed before any check, so a refused accept still uses it up.
        Challenge challenge = challenges.remove(player.getUniqueId());
        // An offline challenger gives null here and the same reply as having no challenge at all.
        Player challenger = challenge == null ? null : plugin.getServer().getPlayer(challenge.from());
        if (challenger == null) {
            player.sendMessage(Msg.of("<red>Nobody online has challenged you.</red>"));
        } else if (plugin.duels().matchOf(challenger) != null || plugin.duels().matchOf(player) != null) {
            player.sendMessage(Msg.of("<red>One of you is already in a duel.</red>"));
        } else {
            // DuelManager tells both players itself when no arena is free.
            plugin.duels().start(challenger, player, challenge.kit());
        }
    }

    private void spectate(Player player, String targetName) {
        Player target = online(player, targetName);
        if (target == null) {
            return;
        }
        // matchOf also returns matches a player only watches, so isParticipant tells a fighter
        // from a spectator.
        Match match = plugin.duels().matchOf(target);
        Match own = plugin.duels().matchOf(player);
        if (match == null || !match.isParticipant(target.getUniqueId())) {
            player.sendMessage(Msg.of("<red><name> is not duelling.</red>", "name", target.getName()));
        } else if (own != null && own.isParticipant(player.getUniqueId())) {
            player.sendMessage(Msg.of("<red>You cannot watch while you are duelling.</red>"));
        } else if (own != null) {
            player.sendMessage(Msg.of("<red>You are already watching a duel. Type <white>/duel leave</white> first.</red>"));
        } else if (match.addSpectator(player)) {
            player.sendMessage(Msg.of("<gray>Type <white>/duel leave</white> to stop watching.</gray>"));
        }
    }

    private void leave(Player player) {
        Match match = plugin.duels().matchOf(player);
        // Fighters also have a match, so the spectator check keeps /duel leave from ending a
        // fight.
        if (match == null || !match.isSpectator(player.getUniqueId())) {
            player.sendMessage(Msg.of("<red>You are not watching a duel.</red>"));
            return;
        }
        match.removeSpectator(player, true);
        player.sendMessage(Msg.of("<gray>You stopped watching.</gray>"));
    }

    private void stats(Player player, String targetName) {
        Player target = online(player, targetName);
        if (target != null) {
            UUID uuid = target.getUniqueId();
            player.sendMessage(Msg.of("<white><name></white> <gray>wins <green><wins></green> <dark_gray>|</dark_gray>"
                            + " losses <red><losses></red> <dark_gray>|</dark_gray> draws <yellow><draws></yellow></gray>",
                    "name", target.getName(), "wins", plugin.stats().wins(uuid),
                    "losses", plugin.stats().losses(uuid), "draws", plugin.stats().draws(uuid)));
        }
    }

    private void reload(CommandSender sender) {
        if (!sender.hasPermission("duelclub.admin")) {
            sender.sendMessage(Msg.of("<red>You may not reload DuelClub.</red>"));
            return;
        }
        // Match reads its settings each tick, so running duels pick up the new values too.
        plugin.reloadConfig();
        plugin.kits().load();
        sender.sendMessage(Msg.of("<gray>Reloaded config.yml: <white><count></white> kits.</gray>",
                "count", plugin.kits().ids().size()));
    }

    private void usage(Player player) {
        String kits = plugin.kits().all().stream()
                .map(kit -> kit.id() + " (" + kit.display() + ")").collect(Collectors.joining(", "));
        player.sendMessage(Msg.of("<gray>Usage: <white><usage></white>\nKits: <white><kits></white></gray>",
                "usage", "/duel <player> <kit> | accept | spectate <player> | leave | stats [player] | reload",
                "kits", kits));
    }

    /** The named online player, or null after saying so. */
    private Player online(Player player, String name) {
        // Whole names only, never a prefix, so "/duel Bo" does not find a player called Bob.
        Player target = plugin.getServer().getPlayerExact(name);
        if (target == null) {
            player.sendMessage(Msg.of("<red>No player named <white><name></white> is online.</red>", "name", name));
        }
        return target;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // Drops the challenge waiting for the quitter; the next line drops every challenge the
        // quitter sent, which may sit under several targets.
        challenges.remove(uuid);
        challenges.values().removeIf(challenge -> challenge.from().equals(uuid));
    }
}
