/*
 * Lua-callable function that hands the creditsMultiplier property to LuaLoader.accessProperty with
 * no holder array, returning its result count unchanged.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

final class CreditsMultiplierFunction implements JavaFunction {
    private LuaLoader loader;
    
    CreditsMultiplierFunction(LuaLoader loader) {
        this.loader = loader;
    }
    
    @Override
    public final int invoke(LuaState luaState) {
        // Stores creditsMultiplier as a number, kind 1.
        return LuaLoader.accessProperty(luaState, "creditsMultiplier", null, 1, null);
    }
}
