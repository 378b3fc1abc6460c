/*
 * A Lua-callable function that calls LuaLoader.accessProperty with the name productName, null for
 * the second name and no output array.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

final class ProductNameFunction implements JavaFunction
{
	private LuaLoader loader;
	
	ProductNameFunction(LuaLoader loader){ this.loader = loader; }

	public final int invoke(LuaState L)
	{
		return LuaLoader.accessProperty(L, "productName", null, 0, null);
	}
}
