/*
 * Exposes a "minecraft" table whose getId maps a Material constant name to that material's numeric
 * id.
 */
package com.cymeza.lua.apis;

import com.cymeza.lua.LuaAPI;
import com.cymeza.lua.LuaPlugin;

import org.bukkit.Material;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

public class MinecraftAPI implements LuaAPI {
    public LuaValue getAPI(final LuaPlugin plugin) {
        LuaTable api = new LuaTable();

        api.set("getId", new OneArgFunction() {
            public LuaValue call(LuaValue arg) {
                try {
                    // The name must match the enum constant exactly, case included, e.g. "STONE";
                    // an unknown name makes valueOf throw IllegalArgumentException, which is
                    // reported as "Invalid block type".
                    return LuaValue.valueOf(Material.valueOf(arg.checkstring().toString()).getId());
                } catch (IllegalArgumentException e) {
                    throw new LuaError("Invalid block type");
                } catch (NullPointerException e) {
                    throw new LuaError("Please supply a valid argument");
                }
            }
        });

        return api;
    }

    public String getName() {
        return "minecraft";
    }
}
