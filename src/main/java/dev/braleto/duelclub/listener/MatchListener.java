/*
 * Applies duel rules to match participants and protects the arena world for everyone else. Most
 * handlers first call fightOf, which yields a match only for participants, so spectators and
 * bystanders fall through to the world-protection branches. onRespawn and onCommand call matchOf
 * directly, so they also cover spectators. Lethal damage is cancelled in onDamage and turned into
 * Match.finish, and onDeath also finishes the match and keeps drops and the death message away
 * when a participant dies anyway. Fight-time block placement and bucket use are recorded on the
 * Arena, breaking is limited to recorded blocks, and movement, interaction and damage are held
 * back outside Match.State.FIGHTING.
 */
package dev.braleto.duelclub.listener;

import dev.braleto.duelclub.DuelClubPlugin;
import dev.braleto.duelclub.arena.Arena;
import dev.braleto.duelclub.duel.Match;
import dev.braleto.duelclub.util.Msg;

import java.util.Locale;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Enforces the fight rules on top of vanilla combat: lethal hits end the round
 * instead of dropping items, fighters cannot teleport out of the arena, duel
 * worlds are protected from non-fighters, and the command allowlist applies.
 */
public class MatchListener implements Listener {

    private final DuelClubPlugin plugin;

    public MatchListener(DuelClubPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * A location with no world counts as outside; otherwise it is compared with the single world
     * held by plugin.arenas().
     */
    private boolean inArenaWorld(Location location) {
        return location.getWorld() != null && location.getWorld().equals(plugin.arenas().world());
    }

    /** The match the player is actually part of (not just spectating), if any. */
    private Match fightOf(Player player) {
        // matchOf can also return a match the player is only spectating; the participant check
        // turns that into null.
        Match match = plugin.duels().matchOf(player);
        return match != null && match.isParticipant(player.getUniqueId()) ? match : null;
    }

    // ---------------------------------------------------------------------
    // Combat
    // ---------------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        // Checks go from broad to narrow: non-players, players not fighting, matches not in
        // FIGHTING, attacker validity, boxing, and last the lethal test.
        if (!(event.getEntity() instanceof Player victim)) {
            // non-player entities in duel worlds take no damage
            if (inArenaWorld(event.getEntity().getLocation())) {
                event.setCancelled(true);
            }
            return;
        }
        Match match = fightOf(victim);
        if (match == null) {
            // duel worlds are lobby-protected outside fights
            if (inArenaWorld(victim.getLocation())) {
                event.setCancelled(true);
            }
            return;
        }
        // During any other match state, participants take no damage at all.
        if (match.state() != Match.State.FIGHTING) {
            event.setCancelled(true);
            return;
        }

        Player attacker = attackerOf(event);
        if (attacker != null) {
            // A hit from someone outside the match, such as a spectator, or from the victim
            // itself, such as its own arrow, is cancelled before it is counted.
            if (!match.isParticipant(attacker.getUniqueId()) || attacker.equals(victim)) {
                event.setCancelled(true);
                return;
            }
            // The hit is recorded before the boxing and lethal checks, so zero-damage boxing hits
            // and the finishing blow are counted too.
            match.recordHit(attacker.getUniqueId());
        }

        if (match.kit().isBoxing()) {
            // The early return means the lethal check below never applies to boxing kits.
            event.setDamage(0.0); // knockback only
            return;
        }

        // Final damage already has armor and absorption taken off, so it is set against health
        // alone. For example, 4 health means a final damage of 4 ends the round, while 3.9 does not.
        if (event.getFinalDamage() >= victim.getHealth()) {
            // Cancelling keeps the victim alive, so no death, drops or respawn follow, and the
            // round ends through finish instead.
            event.setCancelled(true);
            // Damage with no attacker, such as lava or falling, credits the opponent. For example,
            // a fall that deals 6 to a player on 5 health ends the round in the opponent's favour.
            UUID killer = attacker != null ? attacker.getUniqueId() : match.opponentOf(victim.getUniqueId());
            match.finish(killer, Match.Reason.DEFEAT);
        }
    }

    private Player attackerOf(EntityDamageEvent event) {
        // Only entity-caused damage can have an attacker; fall, fire and similar causes return
        // null.
        if (!(event instanceof EntityDamageByEntityEvent byEntity)) {
            return null;
        }
        Entity damager = byEntity.getDamager();
        if (damager instanceof Player player) {
            return player;
        }
        // Arrows and other projectiles are credited to the player who shot them; a projectile with
        // any other shooter gives null.
        if (damager instanceof Projectile projectile && projectile.getShooter() instanceof Player shooter) {
            return shooter;
        }
        return null;
    }

    @EventHandler(ignoreCancelled = true)
    public void onRegain(EntityRegainHealthEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        Match match = fightOf(player);
        // Kits with natural regen turned on leave all healing alone.
        if (match == null || match.kit().naturalRegen()) {
            return;
        }
        // Only these two reasons are blocked; other reasons, such as potion healing, still restore
        // health.
        if (event.getRegainReason() == EntityRegainHealthEvent.RegainReason.SATIATED
                || event.getRegainReason() == EntityRegainHealthEvent.RegainReason.REGEN) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onHunger(FoodLevelChangeEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        Match match = fightOf(player);
        if (match == null || match.kit().hunger()) {
            return;
        }
        // only food loss is blocked; gaining food still works
        if (event.getFoodLevel() < player.getFoodLevel()) {
            // For example, 20 dropping to 19 is cancelled, while 18 rising to 20 from eating goes
            // through.
            event.setCancelled(true);
        }
    }

    /**
     * LOWEST makes this run before handlers at higher priorities, so they already see the emptied
     * drops and the missing death message.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        Match match = fightOf(player);
        if (match == null) {
            return;
        }
        // a death in a fight ends the round; nothing drops
        event.getDrops().clear();
        event.setDroppedExp(0);
        // With drops emptied and keepInventory on, the death neither scatters items in the arena
        // nor clears the inventory.
        event.setKeepInventory(true);
        event.setKeepLevel(true);
        event.deathMessage(null);
        // The opponent is named winner whoever dealt the last blow.
        match.finish(match.opponentOf(player.getUniqueId()), Match.Reason.DEFEAT);
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        // Only respawns that would land in the arena world are redirected; all others are left
        // alone.
        if (!inArenaWorld(event.getRespawnLocation())) {
            return;
        }
        Match match = plugin.duels().matchOf(event.getPlayer());
        // Because matchOf covers spectators, they also come back at the arena centre; a player
        // with no match goes to the main spawn.
        event.setRespawnLocation(match != null ? match.arena().center() : plugin.mainSpawn());
    }

    // ---------------------------------------------------------------------
    // Arena boundaries and world protection
    // ---------------------------------------------------------------------

    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        Match match = fightOf(event.getPlayer());
        // During FIGHTING, participants move freely; in every other state, position is held.
        if (match == null || match.state() == Match.State.FIGHTING) {
            return;
        }
        Location from = event.getFrom();
        Location to = event.getTo();
        // free rotation, no horizontal or upward movement outside the fighting phase
        if (from.getX() != to.getX() || from.getZ() != to.getZ() || to.getY() > from.getY()) {
            // For example, a step from x=10 to x=10.2 is replaced by the old position with the new
            // yaw and pitch, so the player can look around but not walk. Falling straight down is
            // allowed, so players still land.
            Location held = from.clone();
            held.setYaw(to.getYaw());
            held.setPitch(to.getPitch());
            event.setTo(held);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
        Match match = fightOf(event.getPlayer());
        if (match == null) {
            return;
        }
        PlayerTeleportEvent.TeleportCause cause = event.getCause();
        // Plugin-issued teleports go through whatever their destination; others, such as ender
        // pearls or commands, are cancelled only when they end outside the arena.
        boolean byPlugin =
                cause == PlayerTeleportEvent.TeleportCause.PLUGIN
                        || cause == PlayerTeleportEvent.TeleportCause.UNKNOWN;
        if (!byPlugin && !match.arena().contains(event.getTo())) {
            event.setCancelled(true);
            event.getPlayer().sendMessage(Msg.of("<red>You cannot leave the arena mid-duel.</red>"));
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        Match match = fightOf(player);
        if (match == null) {
            // Outside a fight, nobody may change arena-world blocks unless they hold
            // duelclub.admin; this rule is repeated in onBreak and onBucketEmpty.
            if (inArenaWorld(event.getBlock().getLocation())
                    && !player.hasPermission("duelclub.admin")) {
                event.setCancelled(true);
            }
            return;
        }
        Arena arena = match.arena();
        // Placing needs a build kit, the FIGHTING state and a target inside the arena bounds.
        if (!match.kit().build()
                || match.state() != Match.State.FIGHTING
                || !arena.contains(event.getBlock().getLocation())) {
            event.setCancelled(true);
            return;
        }
        // remember what was there so cleanup can put it back if needed
        arena.markPlaced(event.getBlock(), event.getBlockReplacedState().getBlockData());
    }

    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Match match = fightOf(player);
        if (match == null) {
            if (inArenaWorld(event.getBlock().getLocation())
                    && !player.hasPermission("duelclub.admin")) {
                event.setCancelled(true);
            }
            return;
        }
        Block block = event.getBlock();
        // isPlaced limits breaking to blocks recorded through markPlaced, so the arena's own
        // terrain cannot be mined.
        if (!match.kit().build()
                || match.state() != Match.State.FIGHTING
                || !match.arena().isPlaced(block)) {
            // only blocks placed during a build fight may be broken
            event.setCancelled(true);
            return;
        }
        // No items or XP drop, and unmarking keeps the arena's record in step with the world.
        event.setDropItems(false);
        event.setExpToDrop(0);
        match.arena().unmarkPlaced(block);
    }

    @EventHandler(ignoreCancelled = true)
    public void onBucketEmpty(PlayerBucketEmptyEvent event) {
        Match match = fightOf(event.getPlayer());
        if (match == null) {
            if (inArenaWorld(event.getBlock().getLocation())
                    && !event.getPlayer().hasPermission("duelclub.admin")) {
                event.setCancelled(true);
            }
            return;
        }
        // Emptying a bucket needs a build kit and a target inside the arena; no match state is
        // checked here.
        if (!match.kit().build() || !match.arena().contains(event.getBlock().getLocation())) {
            event.setCancelled(true);
            return;
        }
        // The block is recorded with markPlaced, the same way onPlace records a placed block.
        match.arena().markPlaced(event.getBlock(), event.getBlock().getBlockData());
    }

    @EventHandler(ignoreCancelled = true)
    public void onBucketFill(PlayerBucketFillEvent event) {
        Match match = fightOf(event.getPlayer());
        if (match != null) {
            // Filling a bucket is never cancelled for participants; the block is only flagged
            // through markDirty.
            match.arena().markDirty(event.getBlock());
        }
    }

    // explosions in duel worlds never destroy blocks
    @EventHandler(ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        // Clearing blockList keeps the blast and its damage but removes no blocks. Entity
        // explosions are checked by their location, block explosions by their source block.
        if (inArenaWorld(event.getLocation())) {
            event.blockList().clear();
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        if (inArenaWorld(event.getBlock().getLocation())) {
            event.blockList().clear();
        }
    }

    // ---------------------------------------------------------------------
    // Inventory rules
    // ---------------------------------------------------------------------

    @EventHandler(ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        Match match = fightOf(event.getPlayer());
        if (match == null) {
            return;
        }
        // While FIGHTING, interaction is left alone; in other states, every click is cancelled.
        if (match.state() != Match.State.FIGHTING) {
            // no interaction outside the fighting phase
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onSwing(PlayerAnimationEvent event) {
        if (event.getAnimationType() != PlayerAnimationType.ARM_SWING) {
            return;
        }
        Match match = fightOf(event.getPlayer());
        if (match != null) {
            // Only ARM_SWING animations from participants are counted, next to the hits recorded
            // in onDamage.
            match.recordSwing(event.getPlayer().getUniqueId());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onDrop(PlayerDropItemEvent event) {
        // Participants cannot drop items in any match state.
        if (fightOf(event.getPlayer()) != null) {
            event.setCancelled(true);
        }
    }

    // ---------------------------------------------------------------------
    // Command allowlist
    // ---------------------------------------------------------------------

    @EventHandler(ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        // Spectators are limited too, because matchOf is used here; holders of duelclub.admin skip
        // the allowlist.
        if (plugin.duels().matchOf(player) == null || player.hasPermission("duelclub.admin")) {
            return;
        }
        // first token including the slash, e.g. "/msg"
        String typed = event.getMessage().split(" ")[0].toLowerCase(Locale.ROOT);
        for (String allowed : plugin.getConfig().getStringList("settings.allowed-commands")) {
            // The match is exact and ignores case, so entries need the leading slash: "/msg"
            // allows "/msg" but not "/minecraft:msg".
            if (typed.equals(allowed.toLowerCase(Locale.ROOT))) {
                return;
            }
        }
        // Any command not on the list is blocked, and the typed token is echoed back in the
        // message.
        event.setCancelled(true);
        player.sendMessage(Msg.of("<red>You cannot use <white><cmd></white> during a duel.</red>", "cmd", typed));
    }

    // ---------------------------------------------------------------------
    // Quit and join
    // ---------------------------------------------------------------------

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Every quit is passed to handleQuit, whether or not the player is in a match.
        plugin.duels().handleQuit(event.getPlayer());
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // pending recovery takes precedence
        if (plugin.recoverIfPending(player)) {
            return;
        }
        // stuck in an arena world with no fight to belong to
        if (inArenaWorld(player.getLocation()) && !player.hasPermission("duelclub.admin")) {
            // Survival mode is set before the teleport to the main spawn; admins are left where
            // they are.
            player.setGameMode(GameMode.SURVIVAL);
            player.teleport(plugin.mainSpawn());
            player.sendMessage(Msg.of("<gray>Your duel ended while you were offline.</gray>"));
        }
    }
}
