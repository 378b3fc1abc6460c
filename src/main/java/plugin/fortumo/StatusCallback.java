package plugin.fortumo;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

final class StatusCallback implements CoronaRuntimeTask {
    private StatusRunnable source;
    
    StatusCallback(StatusRunnable source) {
        this.source = source;
    }
    
    @Override
    public final void executeUsing(CoronaRuntime runtime) {
        try {
            LuaState luaState = runtime.getLuaState();
            // A listenerRef of -1 means no listener; the check skips any registry access.
            if (this.source.thread.listenerRef != -1) {
                luaState.rawGet(LuaState.REGISTRYINDEX, this.source.thread.listenerRef);
                // Unref immediately so a second callback cannot reuse a freed reference.
                luaState.unref(LuaState.REGISTRYINDEX, this.source.thread.listenerRef);
                // Only status, product name and service id are known here; every other event field
                // is pushed as null.
                LuaLoader.pushPaymentEvent(luaState, this.source.status, null, null, null, null, null, null, this.source.thread.productName, this.source.thread.serviceId, null);
                // Calls the listener with the single event table.
                luaState.call(1, 0);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
