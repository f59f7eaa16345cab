/*
 * Builds the "world" table: lookups by world name and coordinates, a list of loaded world names,
 * and BIOMES, which holds every Biome constant name. An unknown world name raises "Invalid world".
 */
package com.cymeza.lua.apis;

import com.cymeza.lua.LuaAPI;
import com.cymeza.lua.LuaPlugin;

import org.bukkit.World;
import org.bukkit.block.Biome;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.ThreeArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

public class WorldAPI implements LuaAPI {
    public LuaValue getAPI(final LuaPlugin plugin) {
        LuaTable api = new LuaTable();

        api.set("getBiome", new ThreeArgFunction() {
            public LuaValue call(LuaValue _world, LuaValue _x, LuaValue _z) {
                String world = _world.checkstring().toString();
                int x = _x.checkint();
                int z = _z.checkint();
                if (plugin.getServer().getWorld(world) == null) {
                    throw new LuaError("Invalid world");
                }
                // Returns the biome in the same toString form that BIOMES lists.
                return LuaValue.valueOf(plugin.getServer().getWorld(world).getBiome(x, z).toString());
            }
        });

        // VarArgFunction because four arguments exceed ThreeArgFunction; a missing argument
        // arrives as nil and fails its check.
        api.set("getBlock", new VarArgFunction() {
            public Varargs invoke(Varargs args) {
                LuaValue _world = args.arg(1);
                LuaValue _x = args.arg(2);
                LuaValue _y = args.arg(3);
                LuaValue _z = args.arg(4);
                String world = _world.checkstring().toString();
                int x = _x.checkint();
                int y = _y.checkint();
                int z = _z.checkint();
                if (plugin.getServer().getWorld(world) == null) {
                    throw new LuaError("Invalid world");
                }

                // The Block is coerced so scripts can call its Java methods directly.
                return CoerceJavaToLua.coerce(plugin.getServer().getWorld(world).getBlockAt(x, y, z));
            }
        });

        api.set("getWorlds", new ZeroArgFunction() {
            public LuaValue call() {
                LuaTable worlds = new LuaTable();
                for (World world : plugin.getServer().getWorlds()) {
                    // Names are appended at length()+1 into a 1-based array.
                    worlds.insert(worlds.length() + 1, LuaValue.valueOf(world.getName()));
                }
                return worlds;
            }
        });

        // Built once per getAPI in enum declaration order, as a 1-based array.
        LuaTable biomes = new LuaTable();
        for (Biome biome : Biome.values()) {
            biomes.insert(biomes.length() + 1, LuaValue.valueOf(biome.toString()));
        }
        api.set("BIOMES", biomes);

        return api;
    }

    public String getName() {
        return "world";
    }
}
