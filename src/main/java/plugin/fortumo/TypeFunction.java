/*
 * Calls accessProperty for type with a one-slot output array. When a value comes back, it also
 * sets a consumable boolean field on the table at stack index 1, so Lua sees both forms.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

final class TypeFunction implements JavaFunction
{
	private LuaLoader loader;

	TypeFunction(LuaLoader loader){ this.loader = loader; }

	public final int invoke(LuaState L)
	{
		Object[] current = new Object[1];
		int result = LuaLoader.accessProperty(L, "type", null, 2, current);
		if (current[0] != null)
		{
			// type 1 marks a non-consumable product
			if ((Integer)current[0] == 1)
				L.pushBoolean(false);
			else
				L.pushBoolean(true);
			// Index 1 is the first argument, the table the call was made on.
			L.setField(1, "consumable");
		}
		return result;
	}
}
