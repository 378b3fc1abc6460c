/*
 * A Lua-callable function that calls LuaLoader.accessProperty with the name displayString, null
 * for the second name and no output array.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

final class DisplayStringFunction implements JavaFunction
{
	private LuaLoader loader;

	DisplayStringFunction(LuaLoader loader){ this.loader = loader; }

	public final int invoke(LuaState L)
	{
		return LuaLoader.accessProperty(L, "displayString", null, 0, null);
	}
}
