package com.cymeza.lua.apis;

import com.cymeza.lua.LuaAPI;
import com.cymeza.lua.LuaPlugin;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.ZeroArgFunction;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

public class BukkitAPI implements LuaAPI {
    public LuaValue getAPI(final LuaPlugin plugin) {
        LuaTable api = new LuaTable();

        // Returns the server, so scripts can call its methods. Scripts see this table as "bukkit".
        api.set("getServer", new ZeroArgFunction() {
            public LuaValue call() {
                return CoerceJavaToLua.coerce(plugin.getServer());
            }
        });

        return api;
    }

    public String getName() {
        return "bukkit";
    }
}
