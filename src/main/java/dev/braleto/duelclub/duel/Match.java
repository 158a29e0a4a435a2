/*
 * Runs one two-player duel that is advanced by repeated calls to tick(), which moves it through a
 * countdown, the fight and an end delay before asking the plugin's duel manager to dispose of it.
 * begin() must come first: it snapshots each duellist in memory and through the plugin's snapshot
 * store, then teleports and equips them. Combat hooks feed recordSwing and recordHit, whose hit
 * and combo counts drive the action bars, boxing wins and the closing summary. finish() sets the
 * result, announces it and records stats, and cleanup() restores the snapshots still held and
 * releases the arena.
 */
package dev.braleto.duelclub.duel;

import dev.braleto.duelclub.DuelClubPlugin;
import dev.braleto.duelclub.arena.Arena;
import dev.braleto.duelclub.kit.Kit;
import dev.braleto.duelclub.util.Msg;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;

/**
 * One duel: a fixed pair, one arena, one kit, from countdown to teardown.
 * <p>
 * Life-cycle: {@link State#COUNTDOWN} → {@link State#FIGHTING} →
 * {@link State#ENDED} → (end-delay) → disposed. Spectators may join at any
 * point.
 * <p>
 * A <em>combo</em> counts an attacker's consecutive hits; it resets when the
 * attacker is hit or when a swing expires without connecting.
 */
public class Match {

    /**
     * States only move forward: tickCountdown switches COUNTDOWN to FIGHTING, and finish switches
     * any earlier state to ENDED, so a duel can end during its countdown.
     */
    public enum State { COUNTDOWN, FIGHTING, ENDED }

    /**
     * In buildSummary, DEFEAT and DRAW add no footnote line; the other reasons each add one.
     */
    public enum Reason { DEFEAT, VOID, QUIT, TIMEOUT, DRAW, SHUTDOWN }

    /**
     * No fade-in, 600 ms on screen and 200 ms fade-out, so each countdown title is gone before the
     * next one arrives 20 ticks later.
     */
    private static final Title.Times QUICK =
            Title.Times.times(Duration.ZERO, Duration.ofMillis(600), Duration.ofMillis(200));
    private static final Title.Times RESULT =
            Title.Times.times(Duration.ZERO, Duration.ofSeconds(2), Duration.ofMillis(500));

    private final DuelClubPlugin plugin;

    private final Arena arena;
    private final Kit kit;
    private final UUID playerA;
    private final UUID playerB;

    /**
     * Duellist snapshots are held here from prepare until cleanup or restoreNow removes them; each
     * is also written to the plugin's snapshot store and cleared there once it is restored.
     */
    private final Map<UUID, PlayerSnapshot> snapshots = new HashMap<>();
    private final Map<UUID, PlayerSnapshot> spectatorSnapshots = new HashMap<>();
    private final Set<UUID> spectators = new LinkedHashSet<>();

    /** Hits credited, by attacker. */
    private final Map<UUID, Integer> hits = new HashMap<>();
    /**
     * Current streak of hits for each attacker; bestCombo keeps the highest value this streak has
     * reached.
     */
    private final Map<UUID, Integer> combo = new HashMap<>();
    private final Map<UUID, Integer> bestCombo = new HashMap<>();
    /** Tick of each attacker's pending swing; cleared once it hits or expires. */
    private final Map<UUID, Integer> swingTick = new HashMap<>();
    /** Tick of each player's most recent connecting hit. */
    private final Map<UUID, Integer> lastHitTick = new HashMap<>();

    private State state = State.COUNTDOWN;
    /** Ticks since the match was created. */
    private int ticks;
    /**
     * Counts down the titles still to show; the FIGHT title appears on the 20-tick boundary after
     * it reaches zero.
     */
    private int countdownRemaining;
    /**
     * Counts only FIGHTING ticks, so the time limit and the summary's seconds leave out the
     * countdown.
     */
    private int fightTicks;
    private int endTicks;
    /**
     * Stays null for a draw, including a timeout with equal hits.
     */
    private UUID winner;
    private Reason reason = Reason.DRAW;

    public Match(DuelClubPlugin plugin, Arena arena, Kit kit, Player a, Player b) {
        this.plugin = plugin;
        this.arena = arena;
        this.kit = kit;
        this.playerA = a.getUniqueId();
        this.playerB = b.getUniqueId();
        // Clamped so at least one number is shown. With the default of 5, the titles 5 to 1 appear
        // at match ticks 20 to 100 and FIGHT appears at tick 120.
        this.countdownRemaining = Math.max(1, plugin.getConfig().getInt("settings.countdown", 5));
    }

    public Arena arena() { return arena; }

    public Kit kit() { return kit; }

    public State state() { return state; }

    public boolean isParticipant(UUID uuid) {
        return playerA.equals(uuid) || playerB.equals(uuid);
    }

    public boolean isSpectator(UUID uuid) { return spectators.contains(uuid); }

    /**
     * Returns null for anyone who is not a duellist; online(null) also returns null, so callers
     * can chain the two safely.
     */
    public UUID opponentOf(UUID uuid) {
        if (playerA.equals(uuid)) return playerB;
        if (playerB.equals(uuid)) return playerA;
        return null;
    }

    /**
     * A is always checked before B, so if both are offline on the same tick, B is given the QUIT
     * win.
     */
    public List<UUID> participants() { return List.of(playerA, playerB); }

    public Set<UUID> spectators() { return Set.copyOf(spectators); }

    public int hitsOf(UUID uuid) { return hits.getOrDefault(uuid, 0); }

    /**
     * Returns null for a null id or an offline player, and callers treat both cases as absent.
     */
    private Player online(UUID uuid) {
        return uuid == null ? null : plugin.getServer().getPlayer(uuid);
    }

    // ------------------------------------------------------------------
    // life-cycle — start
    // ------------------------------------------------------------------

    public void begin() {
        Player a = online(playerA);
        Player b = online(playerB);
        // Fails before anything is captured, so neither player is changed when the duel cannot
        // start.
        if (a == null || b == null) {
            throw new IllegalStateException("both duellists must be online");
        }
        prepare(a, arena.spawnA());
        prepare(b, arena.spawnB());
        broadcast(Msg.of("<gray>Duel starting: <yellow><kit></yellow>"
                        + " <dark_gray>|</dark_gray> <white><a></white>"
                        + " <gray>vs</gray> <white><b></white>",
                "kit", kit.display(), "a", a.getName(), "b", b.getName()));
    }

    private void prepare(Player player, Location spawn) {
        PlayerSnapshot snapshot = PlayerSnapshot.capture(player);
        // The snapshot is stored before the player is altered, so a crash after this point leaves
        // a restorable copy on disk.
        snapshots.put(player.getUniqueId(), snapshot);
        plugin.snapshots().put(player.getUniqueId(), snapshot);

        player.closeInventory();
        player.setGameMode(GameMode.SURVIVAL);
        player.teleport(spawn);
        kit.apply(player);
        // Clears any leftover invulnerability frames so the first hit of the duel registers at
        // once.
        player.setNoDamageTicks(0);

        // Seeds the counters at zero so the summary and action bars show 0 rather than empty
        // values.
        hits.put(player.getUniqueId(), 0);
        combo.put(player.getUniqueId(), 0);
        bestCombo.put(player.getUniqueId(), 0);
    }

    // ------------------------------------------------------------------
    // life-cycle — tick (countdown → fight → end)
    // ------------------------------------------------------------------

    public void tick() {
        // Advances in every state, so the modulo checks and swing timestamps use the match's total
        // age, not time spent in one phase.
        ticks++;
        switch (state) {
            case COUNTDOWN -> tickCountdown();
            case FIGHTING -> tickFighting();
            case ENDED -> tickEnded();
        }
    }

    private void tickCountdown() {
        // Acts once every 20 ticks, at match ticks 20, 40, 60 and so on.
        if (ticks % 20 != 0) {
            return;
        }
        if (countdownRemaining > 0) {
            Component number = Msg.raw(
                    "<gradient:#ff5f6d:#ffc371><bold><n></bold></gradient>", "n", countdownRemaining);
            for (Player player : onlineViewers()) {
                player.showTitle(Title.title(number, Component.empty(), QUICK));
                player.playSound(player, Sound.BLOCK_NOTE_BLOCK_HAT, 1.0f, 1.0f);
            }
            countdownRemaining--;
            return;
        }
        // The fight checks begin on the next call to tick(), not on this one.
        state = State.FIGHTING;
        for (Player player : onlineViewers()) {
            player.showTitle(Title.title(Msg.raw("<green><bold>FIGHT!</bold></green>"),
                    Component.empty(), QUICK));
            player.playSound(player, Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.6f);
        }
    }

    private void tickFighting() {
        fightTicks++;
        // Runs before the online and position checks, so missed swings expire even on a tick when
        // the duel ends.
        expireMissedSwings();

        for (UUID uuid : participants()) {
            Player player = online(uuid);
            // A duellist who goes offline loses by QUIT. The early return skips the other
            // duellist, because the duel is already over.
            if (player == null) {
                finish(opponentOf(uuid), Reason.QUIT);
                return;
            }

            // Falling below Y 60 counts as a loss anywhere, whatever the arena's bounds are.
            if (player.getLocation().getY() < 60.0) {
                finish(opponentOf(uuid), Reason.VOID);
                return;
            }
            // Leaving the arena while above that height is not a loss; the player is sent back to
            // their own spawn.
            if (!arena.contains(player.getLocation())) {
                player.teleport(playerA.equals(uuid) ? arena.spawnA() : arena.spawnB());
            }
        }

        if (ticks % 10 == 0) {
            updateActionBars();
        }

        // The limit is in seconds and is read on every tick; zero or a negative value turns it
        // off. The default of 300 ends the fight after 6000 fight ticks.
        int limit = plugin.getConfig().getInt("settings.time-limit", 300);
        if (limit > 0 && fightTicks >= limit * 20) {
            int hitsA = hitsOf(playerA);
            int hitsB = hitsOf(playerB);
            // For example, 12 hits to 9 gives A a TIMEOUT win, and 9 to 9 gives a TIMEOUT draw
            // with no winner.
            if (hitsA == hitsB) {
                finish(null, Reason.TIMEOUT);
            } else {
                finish(hitsA > hitsB ? playerA : playerB, Reason.TIMEOUT);
            }
        }
    }

    private void tickEnded() {
        endTicks++;
        // The delay is at least one second. With the default of 4, dispose is requested once 80
        // ticks have passed in ENDED.
        int delay = Math.max(1, plugin.getConfig().getInt("settings.end-delay", 4));
        if (endTicks >= delay * 20) {
            plugin.duels().dispose(this);
        }
    }

    private void updateActionBars() {
        for (UUID uuid : participants()) {
            Player player = online(uuid);
            Player opponent = online(opponentOf(uuid));
            if (player == null || opponent == null) {
                continue;
            }
            // Boxing kits show both hit totals against the goal. Other kits show the opponent's
            // health in hearts (health / 2, so 17.0 shows as 8.5) and the viewer's own combo.
            if (kit.isBoxing()) {
                player.sendActionBar(Msg.raw(
                        "<gray>Hits <white><you></white> <dark_gray>|</dark_gray> <white><them></white>"
                                + " <gray>to <yellow><goal></yellow>",
                        "you", hitsOf(uuid), "them", hitsOf(opponent.getUniqueId()),
                        "goal", kit.boxingHits()));
            } else {
                player.sendActionBar(Msg.raw(
                        "<gray><name> <dark_gray>|</dark_gray>"
                                + " <red><hearts> <dark_red>❤</dark_red></red>"
                                + " <dark_gray>|</dark_gray> <gray>combo <white><combo></white>",
                        "name", opponent.getName(),
                        "hearts", String.format("%.1f", opponent.getHealth() / 2.0),
                        "combo", combo.getOrDefault(uuid, 0)));
            }
        }
    }

    // ------------------------------------------------------------------
    // combat hooks
    // ------------------------------------------------------------------

    /**
     * Records a swing from an attacker. If no hit follows within two ticks,
     * the attacker's combo is reset.
     */
    public void recordSwing(UUID attacker) {
        if (state == State.FIGHTING) {
            // putIfAbsent keeps the earliest swing that is still pending, so swinging again does
            // not push back its expiry.
            swingTick.putIfAbsent(attacker, ticks);
        }
    }

    private void expireMissedSwings() {
        for (UUID uuid : participants()) {
            Integer swung = swingTick.get(uuid);
            // A swing made at tick 100 is examined at tick 102, the first fight tick where the gap
            // reaches 2.
            if (swung != null && ticks - swung >= 2) {
                swingTick.remove(uuid);
                int lastHit = lastHitTick.getOrDefault(uuid, Integer.MIN_VALUE);
                // The combo survives only if the attacker's last hit came within one tick of the
                // swing. A player who has never hit always has their combo reset.
                if (Math.abs(lastHit - swung) > 1) {
                    combo.put(uuid, 0);
                }
            }
        }
    }

    /**
     * Credits a hit to the attacker and resets the victim's combo.
     */
    public void recordHit(UUID attacker) {
        // merge starts at 1 for an attacker with no entry, so this also works for an id that
        // prepare never seeded.
        hits.merge(attacker, 1, Integer::sum);
        lastHitTick.put(attacker, ticks);
        // Clearing the pending swing stops it from later being counted as a miss.
        swingTick.remove(attacker);

        int current = combo.merge(attacker, 1, Integer::sum);
        // For example, a combo of 3 becomes 4, and bestCombo becomes the larger of its old value
        // and 4.
        bestCombo.merge(attacker, current, Math::max);

        UUID victim = opponentOf(attacker);
        if (victim != null) {
            combo.put(victim, 0);
            // Being hit ends the victim's streak, and dropping their pending swing means it is not
            // judged as a miss afterwards.
            swingTick.remove(victim);
        }

        // finish ignores calls once the state is ENDED, so hits past the goal do not announce the
        // result again.
        if (kit.isBoxing() && hits.get(attacker) >= kit.boxingHits()) {
            finish(attacker, Reason.DEFEAT);
        }
    }

    // ------------------------------------------------------------------
    // life-cycle — end
    // ------------------------------------------------------------------

    public void finish(UUID winnerUuid, Reason why) {
        // Only the first call takes effect; later triggers from ticks or hits change nothing.
        if (state == State.ENDED) {
            return;
        }
        state = State.ENDED;
        // winner and reason must be set before buildSummary, which reads both fields.
        this.winner = winnerUuid;
        this.reason = why;

        for (UUID uuid : participants()) {
            Player player = online(uuid);
            if (player == null) {
                continue;
            }
            player.setFireTicks(0);
            player.setVelocity(player.getVelocity().zero());
            // The effects are copied first so that removing them does not change the collection
            // being looped over.
            for (PotionEffect effect : List.copyOf(player.getActivePotionEffects())) {
                player.removePotionEffect(effect.getType());
            }
        }

        broadcast(buildSummary());

        if (winnerUuid != null) {
            Player win = online(winnerUuid);
            Player lose = online(opponentOf(winnerUuid));
            if (win != null) {
                win.showTitle(Title.title(Msg.raw("<green><bold>VICTORY</bold></green>"),
                        Msg.raw("<gray><kit></gray>", "kit", kit.display()), RESULT));
                win.playSound(win, Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.2f);
            }
            if (lose != null) {
                lose.showTitle(Title.title(Msg.raw("<red><bold>DEFEAT</bold></red>"),
                        Msg.raw("<gray><kit></gray>", "kit", kit.display()), RESULT));
                lose.playSound(lose, Sound.ENTITY_VILLAGER_NO, 1.0f, 0.8f);
            }
            // Stats are written once per duel, because of the ENDED guard above.
            plugin.stats().recordResult(winnerUuid, opponentOf(winnerUuid), kit.id());
        } else {
            for (Player player : onlineViewers()) {
                player.showTitle(Title.title(Msg.raw("<yellow><bold>DRAW</bold></yellow>"),
                        Component.empty(), RESULT));
            }
            plugin.stats().recordDraw(playerA, playerB, kit.id());
        }
    }

    private Component buildSummary() {
        Player a = online(playerA);
        Player b = online(playerB);

        Component result;
        if (winner == null) {
            // A duellist who is offline appears as "?" in the summary.
            result = Msg.of("<yellow>Draw</yellow> <dark_gray>|</dark_gray> <white><a></white>"
                            + " <gray>vs</gray> <white><b></white>",
                    "a", a == null ? "?" : a.getName(), "b", b == null ? "?" : b.getName());
        } else {
            Player win = online(winner);
            Player lose = online(opponentOf(winner));
            // The remaining health is the winner's, converted to hearts by halving it.
            result = Msg.of("<green><winner></green> <gray>beat</gray> <red><loser></red>"
                            + " <dark_gray>|</dark_gray> <red><hp>❤</red> <gray>left</gray>",
                    "winner", win == null ? "?" : win.getName(),
                    "loser", lose == null ? "?" : lose.getName(),
                    "hp", win == null ? "?" : String.format("%.1f", win.getHealth() / 2.0));
        }

        result = result.append(Msg.raw(
                "\n<dark_gray>  ┃ </dark_gray><gray>hits"
                        + " <white><ha></white>/<white><hb></white>"
                        + "  best combo <white><ca></white>/<white><cb></white>"
                        + "  <time>s</gray>",
                "ha", hitsOf(playerA), "hb", hitsOf(playerB),
                "ca", bestCombo.getOrDefault(playerA, 0),
                "cb", bestCombo.getOrDefault(playerB, 0),
                "time", fightTicks / 20));

        String footnote = switch (reason) {
            case VOID -> "<gray>fell out of the arena.</gray>";
            case QUIT -> "<gray>logged out.</gray>";
            case TIMEOUT -> "<gray>Time limit reached.</gray>";
            case SHUTDOWN -> "<gray>Duel cancelled: server stopping.</gray>";
            default -> "";
        };
        // The separator line is added only for reasons that have a footnote.
        if (!footnote.isEmpty()) {
            result = result.append(Msg.raw("\n<dark_gray>  ┃ </dark_gray>")).append(Msg.raw(footnote));
        }
        return result;
    }

    // ------------------------------------------------------------------
    // spectators
    // ------------------------------------------------------------------

    /** Adds a spectator. Returns {@code false} if they were already one. */
    public boolean addSpectator(Player player) {
        // A duplicate add returns early, so the snapshot taken on the first join is not
        // overwritten.
        if (!spectators.add(player.getUniqueId())) {
            return false;
        }
        PlayerSnapshot snapshot = PlayerSnapshot.capture(player);
        spectatorSnapshots.put(player.getUniqueId(), snapshot);
        plugin.snapshots().put(player.getUniqueId(), snapshot);

        // The snapshot is taken before the mode change, so restoring it brings back the player's
        // earlier mode.
        player.setGameMode(GameMode.SPECTATOR);
        player.teleport(arena.spectatorSpot());
        broadcast(Msg.of("<gray><name> is now spectating.</gray>", "name", player.getName()));
        return true;
    }

    /** Removes a spectator, restoring their snapshot if {@code restore} is set. */
    public void removeSpectator(Player player, boolean restore) {
        if (!spectators.remove(player.getUniqueId())) {
            return;
        }
        PlayerSnapshot snapshot = spectatorSnapshots.remove(player.getUniqueId());
        // The disk copy is cleared even when restore is false, which leaves the player's current
        // state as it is.
        if (restore && snapshot != null) {
            snapshot.restore(player);
        }
        plugin.snapshots().clear(player.getUniqueId());
    }

    // ------------------------------------------------------------------
    // teardown
    // ------------------------------------------------------------------

    /** Hands every captured player back and frees the arena. */
    public void cleanup() {
        // Offline duellists are not restored, and their disk snapshot is not cleared, so it stays
        // on disk for the snapshot store to load at start-up.
        for (UUID uuid : participants()) {
            Player player = online(uuid);
            PlayerSnapshot snapshot = snapshots.remove(uuid);
            if (player != null && snapshot != null) {
                snapshot.restore(player);
                plugin.snapshots().clear(uuid);
            }
        }
        // The loop runs over a copy because entries are removed from spectators inside it.
        for (UUID uuid : Set.copyOf(spectators)) {
            Player player = online(uuid);
            spectators.remove(uuid);
            PlayerSnapshot snapshot = spectatorSnapshots.remove(uuid);
            if (player != null && snapshot != null) {
                snapshot.restore(player);
                plugin.snapshots().clear(uuid);
            }
        }
        // The arena is released after everyone held by the duel has been handed back.
        plugin.arenas().release(arena);
    }

    /** Restores one player mid-match. */
    public void restoreNow(Player player) {
        UUID uuid = player.getUniqueId();
        // The duellist snapshot is tried first, then the spectator snapshot; the player is also
        // removed from the spectator set either way.
        PlayerSnapshot snapshot = snapshots.remove(uuid);
        if (snapshot == null) {
            snapshot = spectatorSnapshots.remove(uuid);
        }
        spectators.remove(uuid);
        if (snapshot != null) {
            snapshot.restore(player);
            plugin.snapshots().clear(uuid);
        }
    }

    /**
     * Lists duellists first, then spectators in the order they joined, skipping anyone who is
     * offline.
     */
    private List<Player> onlineViewers() {
        List<Player> out = new ArrayList<>();
        for (UUID uuid : participants()) {
            Player player = online(uuid);
            if (player != null) {
                out.add(player);
            }
        }
        for (UUID uuid : spectators) {
            Player player = online(uuid);
            if (player != null) {
                out.add(player);
            }
        }
        return out;
    }

    /**
     * Only viewers who are online receive the message; nothing is queued for the others.
     */
    public void broadcast(Component component) {
        for (Player player : onlineViewers()) {
            player.sendMessage(component);
        }
    }
}
