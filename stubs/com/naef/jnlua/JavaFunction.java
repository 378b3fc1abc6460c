// Stand-in for the Corona host's JNLua binding: a Java function that Lua can call.
package com.naef.jnlua;

public interface JavaFunction
{
	/** Reads its arguments from the stack, pushes its results and returns how many. */
	int invoke(LuaState L);
}
