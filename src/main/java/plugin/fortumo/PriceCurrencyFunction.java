/*
 * A Lua-callable function that calls LuaLoader.accessProperty with the name priceCurrency, null
 * for the second name and no output array.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

final class PriceCurrencyFunction implements JavaFunction
{
	private LuaLoader loader;

	PriceCurrencyFunction(LuaLoader loader){ this.loader = loader; }

	public final int invoke(LuaState L)
	{
		return LuaLoader.accessProperty(L, "priceCurrency", null, 0, null);
	}
}
