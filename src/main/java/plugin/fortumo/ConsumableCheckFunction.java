/*
 * Lua-callable function that passes the consumable property to LuaLoader.accessProperty and, when
 * the holder array comes back filled, also sets a numeric type field on the table at stack index
 * 1.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

final class ConsumableCheckFunction implements JavaFunction {
    private LuaLoader loader;
    
    ConsumableCheckFunction(LuaLoader loader) {
        this.loader = loader;
    }
    
    @Override
    public final int invoke(LuaState luaState) {
        Object[] current = new Object[] { null };
        
        int count = LuaLoader.accessProperty(luaState, "consumable", null, 3, current);
        
        if (current[0] != null) {
            // The boolean is inverted into a number: consumable true gives type 0, false gives
            // type 1.
            if (((Boolean)current[0]).booleanValue()) {
                luaState.pushNumber(0.0);
            } else {
                luaState.pushNumber(1.0);
            }
            
            luaState.setField(1, "type");
        }
        return count;
    }
}
