package org.bukkit.command;

/** Stand-in for the Bukkit API: no registry here serves it. */
public interface CommandSender {
    public void sendMessage(String message);

    public boolean hasPermission(String name);
}
