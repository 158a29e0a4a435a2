// Stand-in for the Paper server's console: loads the plug-in and plays the players from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Console {
    // The console's own sender, for a line that starts with "/".
    private static final CommandSender SENDER = new CommandSender() {
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String name) { return true; }
        @Override public void sendMessage(Component message) {
            System.out.println("[CONSOLE] " + PlainTextComponentSerializer.plainText().serialize(message));
        }
    };

    public final Server server;
    public final JavaPlugin plugin;

    public Console(File folder) throws ReflectiveOperationException {
        server = new Server(folder);
        plugin = server.load();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        Console console = new Console(new File("run"));
        System.out.println("Ready: join, quit, op, <name> <text>, hit, move, place, break, tick, /<command>, stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            String line = in.readLine();
            line = line == null ? "stop" : line.trim();
            try {
                console.run(line);
            } catch (RuntimeException ex) {
                System.out.println("error: " + ex);
            }
            if (line.equals("stop")) {
                return;
            }
        }
    }

    public void run(String line) {
        String[] w = line.trim().split(" +");
        switch (w[0]) {
            case "" -> { }
            case "join" -> server.join(w[1]);
            case "quit" -> server.quit(player(w[1]));
            case "op" -> player(w[1]).setOp(true);
            case "hit" -> hit(player(w[1]), player(w[2]), Double.parseDouble(w[3]));
            case "move" -> move(player(w[1]), num(w[2]), num(w[3]), num(w[4]));
            case "place" -> place(player(w[1]), block(player(w[1]), w), Material.valueOf(w[5].toUpperCase()));
            case "break" -> breakBlock(player(w[1]), block(player(w[1]), w));
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
                    server.getScheduler().tick();
                }
            }
            case "stop" -> server.stop();
            default -> {
                if (w[0].startsWith("/")) {
                    // No ServerCommandEvent is fired first, unlike Paper's console.
                    server.dispatchCommand(SENDER, line.trim().substring(1));
                } else {
                    chat(player(w[0]), line.trim().substring(w[0].length()).trim());
                }
            }
        }
    }

    private Player player(String name) {
        return Objects.requireNonNull(server.getPlayerExact(name), () -> name + " is not online");
    }

    private static double num(String text) { return Double.parseDouble(text); }

    private static Block block(Player player, String[] w) {
        return player.getLocation().getWorld().getBlockAt((int) num(w[2]), (int) num(w[3]), (int) num(w[4]));
    }

    private <T extends Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    private void chat(Player player, String text) {
        if (!text.startsWith("/")) {
            // Plain chat fires no chat event here, unlike Paper's AsyncChatEvent.
            server.getOnlinePlayers().forEach(each -> each.sendMessage(Component.text("<" + player.getName() + "> " + text)));
        } else if (!call(new PlayerCommandPreprocessEvent(player, text)).isCancelled()) {
            server.dispatchCommand(player, text.substring(1));
        }
    }

    private void hit(Player attacker, Player victim, double damage) {
        call(new PlayerAnimationEvent(attacker, PlayerAnimationType.ARM_SWING));
        EntityDamageByEntityEvent event = call(new EntityDamageByEntityEvent(attacker, victim, damage));
        if (event.isCancelled()) {
            return;
        }
        victim.setHealth(Math.max(0, victim.getHealth() - event.getFinalDamage()));
        if (victim.getHealth() > 0) {
            return;
        }
        List<ItemStack> drops = new ArrayList<>(Arrays.asList(victim.getInventory().getStorageContents()));
        drops.removeIf(Objects::isNull);
        // Drops are not spawned in the world here; Paper spawns what remains in the list.
        if (!call(new PlayerDeathEvent(victim, drops)).getKeepInventory()) {
            victim.getInventory().clear();
        }
        // Respawn follows death at once here; on a Paper server it waits until the player's client
        // asks to respawn.
        victim.teleport(call(new PlayerRespawnEvent(victim, server.getWorlds().get(0).getSpawnLocation())).getRespawnLocation());
        victim.setHealth(victim.getAttribute(Attribute.MAX_HEALTH).getValue());
    }

    private void move(Player player, double x, double y, double z) {
        Location from = player.getLocation();
        PlayerMoveEvent event = call(new PlayerMoveEvent(player, from,
                new Location(from.getWorld(), x, y, z, from.getYaw(), from.getPitch())));
        if (!event.isCancelled()) {
            player.teleport(event.getTo());
        }
    }

    private void place(Player player, Block block, Material material) {
        BlockState replaced = block.getState();
        block.setBlockData(new BlockData(material));
        if (call(new BlockPlaceEvent(block, replaced, player)).isCancelled()) {
            block.setBlockData(replaced.getBlockData());
        }
    }

    private void breakBlock(Player player, Block block) {
        if (!call(new BlockBreakEvent(block, player)).isCancelled()) {
            // Only sets air; no item or experience drops, whatever setDropItems and setExpToDrop
            // were given.
            block.setBlockData(new BlockData(Material.AIR));
        }
    }
}
