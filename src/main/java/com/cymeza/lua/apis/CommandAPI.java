/*
 * Gives Lua scripts a table named command whose dispatchCommand function runs its argument through
 * the plug-in's server as the console and hands back the server's boolean result.
 */
package com.cymeza.lua.apis;

import com.cymeza.lua.LuaAPI;
import com.cymeza.lua.LuaPlugin;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

public class CommandAPI implements LuaAPI {
    public LuaValue getAPI(final LuaPlugin plugin) {
        LuaTable api = new LuaTable();

        // Runs the command line as the console and returns whether a command handled it.
        api.set("dispatchCommand", new OneArgFunction() {
            public LuaValue call(LuaValue _commandLine) {
                // checkstring raises a Lua argument error unless the value is a string or a
                // number, so no Java exception leaks out for a wrong type.
                String commandLineString = _commandLine.checkstring().toString();
                boolean result = plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), commandLineString);
                return LuaValue.valueOf(result);
            }
        });

        return api;
    }

    public String getName() {
        return "command";
    }
}
