// Stand-in for the Paper server API.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

// The server itself, with the host's hooks: loading the plug-in, players joining and quitting.
public class Server {
    static Server instance;

    private final File folder;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private JavaPlugin plugin;

    public Server(File folder) {
        this.folder = folder;
        instance = this;
        createWorld(new WorldCreator("world"));
    }

    public Player getPlayer(UUID id) { return players.get(id); }

    public Player getPlayerExact(String name) {
        return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    public World getWorld(String name) { return worlds.get(name); }
    public List<World> getWorlds() { return List.copyOf(worlds.values()); }
    public World createWorld(WorldCreator creator) { return worlds.computeIfAbsent(creator.name(), World::new); }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
            return false;
        }
        // A false return sends the usage exactly as written, even when plugin.yml gave none (the
        // text null); Bukkit replaces <command> with the label and sends nothing for an empty
        // usage.
        if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(Component.text(command.getUsage()));
        }
        return true;
    }

    // Loads the plug-in that plugin.yml on the classpath names and enables it, as Paper does.
    @SuppressWarnings("unchecked")
    public JavaPlugin load() throws ReflectiveOperationException {
        // Only name, main and each command's usage are read from plugin.yml; aliases, permissions
        // and other fields are ignored.
        InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml");
        Map<String, Object> description = new Yaml().load(in);
        String name = String.valueOf(description.get("name"));
        plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main"))).getConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((label, info) ->
                commands.put(label, new PluginCommand(String.valueOf(info.get("usage")))));
        plugin.onEnable();
        return plugin;
    }

    public void stop() { plugin.onDisable(); }

    /**
     * No login or pre-login events are fired; the player simply appears at the first world's
     * spawn.
     */
    public Player join(String name) {
        Player player = new Player(name, getWorlds().get(0).getSpawnLocation());
        players.put(player.getUniqueId(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getUniqueId());
    }
}
