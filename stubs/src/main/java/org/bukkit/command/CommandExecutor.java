package org.bukkit.command;

/** Stand-in for the Bukkit API: no registry here serves it. */
public interface CommandExecutor {
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
