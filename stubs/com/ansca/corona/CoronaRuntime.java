// Stand-in for the Corona host's runtime: its Lua state, whose require "plugin.<name>" loads the
// plug-in's class plugin.<name>.LuaLoader and returns what its invoke leaves, as the host does.
package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

public class CoronaRuntime
{
	private final LuaState luaState;

	CoronaRuntime(LuaState L) { luaState = L; }

	public CoronaRuntime()
	{
		luaState = new LuaState();
		luaState.getGlobal("require");
		final int require = luaState.ref(LuaState.REGISTRYINDEX);
		luaState.pushJavaFunction(L -> {
			String name = L.checkString(1);
			L.getGlobal("package");
			L.getField(-1, "loaded");
			L.getField(-1, name);
			if (!L.isNil(-1) || !name.startsWith("plugin."))
			{
				L.rawGet(LuaState.REGISTRYINDEX, require);
				L.pushString(name);
				L.call(1, 1);
				return 1;
			}
			try
			{
				L.pushJavaFunction((JavaFunction) Class.forName(name + ".LuaLoader").getConstructor().newInstance());
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException("module '" + name + "' not found", e);
			}
			L.pushString(name);
			L.call(1, 1);
			L.pushValue(-1);
			L.setField(-4, name);
			return 1;
		});
		luaState.setGlobal("require");
	}

	public LuaState getLuaState() { return luaState; }
}
