package plugin.fortumo;

import java.util.List;

/**
 * Posts a payment history result to the Corona runtime; built off the runtime thread and only
 * forwards the captured status, service id and payments.
 */
final class PurchaseRunnable implements Runnable {
    final ServiceListListener owner;
    final int status;
    final String serviceId;
    final List payments;
    
    PurchaseRunnable(ServiceListListener owner, int status, String serviceId, List payments) {
        this.owner = owner;
        this.status = status;
        this.serviceId = serviceId;
        this.payments = payments;
    }
    
    @Override
    public final void run() {
        PurchaseCallback callback = new PurchaseCallback(this);
        // The dispatcher runs the callback on the Lua thread, where touching the LuaState is
        // allowed.
        this.owner.dispatcher.send(callback);
    }
}
