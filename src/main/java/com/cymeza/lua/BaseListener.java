/*
 * Base for event listeners that run the Lua files in the plugin's "listeners" data folder. The
 * constructor registers the instance with the plugin manager, takes a listing of the folder and
 * reads "enable-listeners" (default true); reload refreshes both. A subclass calls callLuaFunction
 * with a handler name and the event. That method runs each file in the one Globals from
 * LuaPlugin.getDefaultGlobals and passes the coerced event to the handler. callLuaFunction does
 * not check isEnabled, which is left for subclasses to consult.
 */
package com.cymeza.lua;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

public abstract class BaseListener implements Listener {
    protected LuaPlugin plugin;
    /**
     * Listing taken at construction or reload; it is null when the folder is missing or cannot be
     * read, and files added later are not seen until reload.
     */
    protected File[] files;
    private boolean isEnabled;

    public BaseListener(LuaPlugin plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);

        this.loadFiles();
        this.isEnabled = plugin.getConfig().getBoolean("enable-listeners", true);
    }

    protected void loadFiles() {
        File folder = new File(plugin.getDataFolder(), "listeners");
        files = folder.listFiles();
    }

    public void reload() {
        loadFiles();
        isEnabled = plugin.getConfig().getBoolean("enable-listeners", true);
    }

    protected boolean isEnabled() {
        return isEnabled;
    }

    protected void callLuaFunction(String functionName, Event event) {
        if(files == null || files.length == 0) return;
        // Each event re-runs every file with dofile into the shared globals, then calls the global
        // named functionName if that file defined it; it is cleared first so an earlier file's
        // handler is not called again.
        for(File file : files) {
            if(file.isFile()) {
                try {
                    LuaValue luaEvent = CoerceJavaToLua.coerce(event);
                    String script = file.getPath();
                    LuaValue _G = plugin.getDefaultGlobals();
                    _G.set(functionName, LuaValue.NIL);
                    _G.get("dofile").call(LuaValue.valueOf(script));
                    LuaValue function = _G.get(functionName);
                    if(function != LuaValue.NIL) {
                        function.call(luaEvent);
                    }
                } catch(LuaError e) {
                    if(plugin.getConfig().getBoolean("notify-ops-listeners", true)) {
                        for(Player player : plugin.getServer().getOnlinePlayers()) {
                            if(player.isOp()) {
                                player.sendMessage(ChatColor.RED + "Error occured in a Lua event:");
                                player.sendMessage(ChatColor.RED + e.getMessage());
                            }
                        }
                    }
                    plugin.getLogger().severe("Error occured in a Lua event:");
                    plugin.getLogger().severe(e.getMessage());
                }
            }
        }
    }
}
