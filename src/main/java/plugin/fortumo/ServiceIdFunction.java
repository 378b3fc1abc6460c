/*
 * A Lua-callable function that calls LuaLoader.accessProperty with the paired names serviceId and
 * appSecret and no output array.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

final class ServiceIdFunction implements JavaFunction
{
	private LuaLoader loader;

	ServiceIdFunction(LuaLoader loader){ this.loader = loader; }

	public final int invoke(LuaState L)
	{
		return LuaLoader.accessProperty(L, "serviceId", "appSecret", 0, null);
	}
}
