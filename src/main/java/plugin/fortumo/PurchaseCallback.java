/*
 * Runtime task that delivers a payment history result to the Lua listener registered by
 * ServiceListListener. On the Corona runtime thread it fetches the listener from the registry,
 * pushes a service event built from the captured PurchaseRunnable fields, and calls the listener
 * with that one argument.
 */
package plugin.fortumo;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

final class PurchaseCallback implements CoronaRuntimeTask {
    private PurchaseRunnable purchase;
    
    PurchaseCallback(PurchaseRunnable purchase) {
        this.purchase = purchase;
    }
    
    @Override
    public final void executeUsing(CoronaRuntime runtime) {
        try {
            LuaState luaState = runtime.getLuaState();
            // A listenerRef of -1 means no listener was registered, so nothing is pushed or called.
            if (this.purchase.owner.listenerRef != -1) {
                luaState.rawGet(LuaState.REGISTRYINDEX, this.purchase.owner.listenerRef);
                // The reference is freed once fetched, so each registration serves one callback.
                luaState.unref(LuaState.REGISTRYINDEX, this.purchase.owner.listenerRef);
                LuaLoader.pushServiceEvent(luaState, this.purchase.status, this.purchase.serviceId, this.purchase.payments);
                luaState.call(1, 0);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
