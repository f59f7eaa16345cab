/*
 * Unlike Bukkit, permissions here follow the op flag alone, ignoring grants and permission
 * defaults.
 */
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

/** Stand-in for the Bukkit API: no registry here serves it. */
public class Player implements CommandSender {
    private final String name;
    private final Server server;
    private final PrintStream out;
    private boolean op;

    public Player(String name, Server server, PrintStream out) {
        this.name = name;
        this.server = server;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    // An op holds every permission; other players hold none.
    public boolean hasPermission(String name) {
        return op;
    }

    public void kickPlayer(String message) {
        sendMessage("Kicked: " + message);
        server.run("quit " + name);
    }
}
