package plugin.fortumo;

import java.util.List;

/**
 * Posts a purchase result to the Corona runtime; built off the runtime thread and only forwards
 * the captured code, message and params.
 */
final class PurchaseRunnable implements Runnable {
    final ServiceListListener owner;
    final int code;
    final String message;
    final List params;
    
    PurchaseRunnable(ServiceListListener owner, int code, String message, List params) {
        this.owner = owner;
        this.code = code;
        this.message = message;
        this.params = params;
    }
    
    @Override
    public final void run() {
        PurchaseCallback callback = new PurchaseCallback(this);
        // The dispatcher runs the callback on the Lua thread, where touching the LuaState is
        // allowed.
        this.owner.dispatcher.send(callback);
    }
}
