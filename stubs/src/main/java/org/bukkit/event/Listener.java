package org.bukkit.event;

/** Stand-in for the Bukkit API: no registry here serves it. */
public interface Listener {
}
