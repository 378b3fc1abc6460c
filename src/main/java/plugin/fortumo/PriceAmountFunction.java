/*
 * A Lua-callable function that calls LuaLoader.accessProperty with the name priceAmount, null for
 * the second name and no output array.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

final class PriceAmountFunction implements JavaFunction
{
	private LuaLoader loader;

	PriceAmountFunction(LuaLoader loader){ this.loader = loader; }

	public final int invoke(LuaState L)
	{
		return LuaLoader.accessProperty(L, "priceAmount", null, 0, null);
	}
}
