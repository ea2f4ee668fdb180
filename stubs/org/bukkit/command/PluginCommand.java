// Stand-in: Paper server API, called members only.
package org.bukkit.command;

/** A command that plugin.yml declares; the server runs it through the executor the plug-in sets. */
public final class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name) { super(name); }

    public CommandExecutor getExecutor() { return executor; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public TabCompleter getTabCompleter() { return completer; }

    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
}
