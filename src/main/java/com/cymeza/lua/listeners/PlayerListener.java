/*
 * Passes each player join or quit event, while isEnabled() holds, to callLuaFunction as
 * onPlayerJoin or onPlayerQuit; the plug-in manager calls only methods marked @EventHandler whose
 * parameter fits the event.
 */
package com.cymeza.lua.listeners;

import com.cymeza.lua.BaseListener;
import com.cymeza.lua.LuaPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener extends BaseListener {
    public PlayerListener(LuaPlugin plugin) {
        super(plugin);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (isEnabled()) {
            callLuaFunction("onPlayerJoin", event);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        if (isEnabled()) {
            callLuaFunction("onPlayerQuit", event);
        }
    }
}
