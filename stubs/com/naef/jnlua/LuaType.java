// Stand-in for the Corona host's JNLua binding: the kinds of Lua value, in the VM's order.
package com.naef.jnlua;

public enum LuaType
{
	NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD
}
