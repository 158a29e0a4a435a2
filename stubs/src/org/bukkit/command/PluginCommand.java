// Stand-in for the Paper server API.
package org.bukkit.command;

public class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String usage) { super(usage); }

    /**
     * Null until setExecutor is called, unlike Bukkit, where the owning plug-in is the executor by
     * default.
     */
    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
}
