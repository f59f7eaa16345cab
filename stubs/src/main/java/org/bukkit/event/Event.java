package org.bukkit.event;

/** Stand-in for the Bukkit API: no registry here serves it. */
public abstract class Event {
}
