/*
 * Builds the "server" table of Lua functions that wrap Server calls taking player names, IP
 * strings and messages, plus constants copied from the server. Arguments are read with
 * checkstring, so a value that cannot be read as a string raises a Lua error before the server is
 * touched. The constants are read once, when getAPI runs at enable, so later changes on the server
 * do not show until the next enable.
 */
package com.cymeza.lua.apis;

import com.cymeza.lua.LuaAPI;
import com.cymeza.lua.LuaPlugin;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.LibFunction;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;

public class ServerAPI implements LuaAPI {
    public LuaValue getAPI(final LuaPlugin plugin) {
        LuaTable api = new LuaTable();

        api.set("banIP", new OneArgFunction() {
            public LuaValue call(LuaValue _ip) {
                String ipString = _ip.checkstring().toString();
                plugin.getServer().banIP(ipString);
                return LuaValue.NIL;
            }
        });

        api.set("unbanIP", new OneArgFunction() {
            public LuaValue call(LuaValue _ip) {
                String ipString = _ip.checkstring().toString();
                plugin.getServer().unbanIP(ipString);
                return LuaValue.NIL;
            }
        });

        // LibFunction routes a call to the overload that matches its argument count:
        // broadcast(msg, perm) uses the two-argument form and broadcast(msg, perm, "RED") uses the
        // colored one. The result is the number of recipients the server reports.
        api.set("broadcast", new LibFunction() {
            public LuaValue call(LuaValue _message, LuaValue _permission) {
                String messageString = _message.checkstring().toString();
                String permissionString = _permission.checkstring().toString();
                int result = plugin.getServer().broadcast(messageString, permissionString);
                return LuaValue.valueOf(result);
            }

            public LuaValue call(LuaValue _message, LuaValue _permission, LuaValue _color) {
                String messageString = _message.checkstring().toString();
                String permissionString = _permission.checkstring().toString();
                ChatColor color;
                try {
                    // valueOf needs the exact constant name, e.g. "RED"; "red" or a non-string
                    // argument fails and becomes "Invalid color".
                    color = ChatColor.valueOf(_color.checkstring().toString());
                } catch (Exception e) {
                    throw new LuaError("Invalid color");
                }
                // Concatenating the color puts its formatting code in front, so the whole message
                // shows in that color.
                int result = plugin.getServer().broadcast(color + messageString, permissionString);
                return LuaValue.valueOf(result);
            }
        });

        // Same dispatch as broadcast: one argument sends the plain message to everyone, and two
        // add a color.
        api.set("broadcastMessage", new LibFunction() {
            public LuaValue call(LuaValue _message) {
                String messageString = _message.checkstring().toString();
                int result = plugin.getServer().broadcastMessage(messageString);
                return LuaValue.valueOf(result);
            }

            public LuaValue call(LuaValue _message, LuaValue _color) {
                String messageString = _message.checkstring().toString();
                ChatColor color;
                try {
                    color = ChatColor.valueOf(_color.checkstring().toString());
                } catch (Exception e) {
                    throw new LuaError("Invalid color");
                }
                int result = plugin.getServer().broadcastMessage(color + messageString);
                return LuaValue.valueOf(result);
            }
        });

        api.set("kickPlayer", new TwoArgFunction() {
            public LuaValue call(LuaValue _player, LuaValue _message) {
                String playerString = _player.checkstring().toString();
                String messageString = _message.checkstring().toString();
                // Lookup by name; when no player is found the call returns false instead of
                // raising, so scripts must check the result.
                Player player = plugin.getServer().getPlayer(playerString);
                if (player != null) {
                    player.kickPlayer(messageString);
                    return LuaValue.TRUE;
                }
                return LuaValue.FALSE;
            }
        });

        api.set("getOnlinePlayers", new ZeroArgFunction() {
            public LuaValue call() {
                LuaTable players = new LuaTable();
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    // Inserting at length()+1 builds a Lua array of names at indices 1, 2, ... in
                    // the server's iteration order; with nobody online the table is empty.
                    players.insert(players.length() + 1, LuaValue.valueOf(player.getName()));
                }
                return players;
            }
        });

        api.set("sendMessage", new TwoArgFunction() {
            public LuaValue call(LuaValue _player, LuaValue _message) {
                String playerString = _player.checkstring().toString();
                String messageString = _message.checkstring().toString();
                // Same lookup and true/false result as kickPlayer.
                Player player = plugin.getServer().getPlayer(playerString);
                if (player != null) {
                    player.sendMessage(messageString);
                    return LuaValue.TRUE;
                }
                return LuaValue.FALSE;
            }
        });

        // These are values, not functions: reading server.MAX_PLAYERS gives the value from build
        // time.
        api.set("IP", plugin.getServer().getIp());
        api.set("NAME", plugin.getServer().getName());
        api.set("MOTD", plugin.getServer().getMotd());
        api.set("MAX_PLAYERS", plugin.getServer().getMaxPlayers());
        api.set("VIEW_DISTANCE", plugin.getServer().getViewDistance());
        api.set("ALLOW_END", LuaValue.valueOf(plugin.getServer().getAllowEnd()));
        api.set("ALLOW_FLIGHT", LuaValue.valueOf(plugin.getServer().getAllowFlight()));
        api.set("ALLOW_NETHER", LuaValue.valueOf(plugin.getServer().getAllowNether()));
        api.set("AMBIENT_SPAWN_LIMIT", plugin.getServer().getAmbientSpawnLimit());
        api.set("ANIMAL_SPAWN_LIMIT", plugin.getServer().getAnimalSpawnLimit());

        return api;
    }

    public String getName() {
        return "server";
    }
}
