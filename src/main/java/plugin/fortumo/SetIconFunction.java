/*
 * A Lua-callable function that calls LuaLoader.accessProperty with the name setIcon, null for the
 * second name, 2 as the fourth argument and no output array.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

final class SetIconFunction implements JavaFunction
{
	private LuaLoader loader;

	SetIconFunction(LuaLoader loader){ this.loader = loader; }

	public final int invoke(LuaState L)
	{
		return LuaLoader.accessProperty(L, "setIcon", null, 2, null);
	}
}
