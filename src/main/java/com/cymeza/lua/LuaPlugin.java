/*
 * Plugin entry point: onEnable wires up the /lua executor and the player listener, copies config
 * defaults, creates the startup, commands, listeners and scripts folders, and builds one Globals
 * from the standard libraries. Each enabled API table is installed into it under its name, then
 * each file in startup runs in it. Commands and listeners share that one Globals through
 * getDefaultGlobals, so values a startup script sets stay visible to them until the next enable
 * replaces it.
 */
package com.cymeza.lua;

import com.cymeza.lua.apis.BukkitAPI;
import com.cymeza.lua.apis.CommandAPI;
import com.cymeza.lua.apis.MinecraftAPI;
import com.cymeza.lua.apis.ServerAPI;
import com.cymeza.lua.apis.WorldAPI;
import com.cymeza.lua.listeners.PlayerListener;

import java.io.File;
import java.util.ArrayList;

import org.bukkit.plugin.java.JavaPlugin;
import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaPlugin extends JavaPlugin {
    private Globals globals;
    private PlayerListener playerListener;

    public void onEnable() {
        getCommand("lua").setExecutor(new LuaCommandExecutor(this));
        // Built before the listeners folder below is created, so on a first start its file listing
        // is null and its events run nothing until reload.
        playerListener = new PlayerListener(this);

        getConfig().options().copyDefaults(true);
        saveDefaultConfig();

        for (String directory : new String[]{"startup", "commands", "listeners", "scripts"}) {
            File file = new File(getDataFolder(), directory + "/");
            if (!file.exists() || !file.isDirectory()) {
                file.mkdir();
            }
        }

        globals = JsePlatform.standardGlobals();
        // With luajava removed, scripts cannot bind Java classes through that library; Java
        // objects reach them through the API tables.
        globals.set("luajava", LuaValue.NIL);

        ArrayList<LuaAPI> apis = new ArrayList<LuaAPI>();

        if (getConfig().getBoolean("enable-server-api", true)) {
            apis.add(new ServerAPI());
        }
        if (getConfig().getBoolean("enable-world-api", true)) {
            apis.add(new WorldAPI());
        }
        if (getConfig().getBoolean("enable-bukkit-api", true)) {
            apis.add(new BukkitAPI());
        }
        if (getConfig().getBoolean("enable-command-api", true)) {
            apis.add(new CommandAPI());
        }
        if (getConfig().getBoolean("enable-minecraft-api", true)) {
            apis.add(new MinecraftAPI());
        }

        for (LuaAPI api : apis) {
            // The name is the global key: ServerAPI lands under "server", so a script calls
            // server.broadcastMessage(...).
            globals.set(api.getName(), api.getAPI(this));
        }

        if (getConfig().getBoolean("enable-startup", true)) {
            for (File file : loadStartupFiles()) {
                if (file.isFile()) {
                    String script = file.getPath();
                    try {
                        LuaValue chunk = getDefaultGlobals().loadFile(script);
                        chunk.call(LuaValue.valueOf(script));
                    } catch (LuaError e) {
                        getLogger().severe("Error occured while executing the startup script " + file.getName() + ":");
                        getLogger().severe(e.getMessage());
                    }
                }
            }
        }
    }

    protected File[] loadStartupFiles() {
        File folder = new File(getDataFolder(), "startup");
        return folder.listFiles();
    }

    public void onDisable() {

    }

    public Globals getDefaultGlobals() {
        return globals;
    }

    public PlayerListener getPlayerListener() {
        return playerListener;
    }

    public BaseListener[] getListeners() {
        return new BaseListener[] {
                playerListener
        };
    }
}
