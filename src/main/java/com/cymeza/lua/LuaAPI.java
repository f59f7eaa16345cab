/*
 * Contract for a Lua library table that LuaPlugin installs as a global named by getName().
 */
package com.cymeza.lua;

import org.luaj.vm2.LuaValue;

public interface LuaAPI {
	public LuaValue getAPI(final LuaPlugin plugin);

	public String getName();
}
