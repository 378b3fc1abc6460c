package plugin.fortumo;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;

import mp.MpUtils;

/**
 * Queries non-consumable payment status off the UI thread, since the call may block, then hands
 * the result back through the UI thread.
 */
final class PaymentStatusThread extends Thread {
    final LuaLoader loader;
    final String itemId;
    private String sku;
    final String developerPayload;
    final int luaRef;
    final CoronaRuntimeTaskDispatcher dispatcher;
    
    PaymentStatusThread(LuaLoader loader, String itemId, String sku, String developerPayload, int luaRef, CoronaRuntimeTaskDispatcher dispatcher) {
        this.loader = loader;
        this.itemId = itemId;
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.luaRef = luaRef;
        this.dispatcher = dispatcher;
    }
    
    @Override
    public final void run() {
        int nonConsumablePaymentStatus = MpUtils.getNonConsumablePaymentStatus(this.loader.activity, this.itemId, this.sku, this.developerPayload);
        // The status hop goes UI thread first, then Lua thread through StatusRunnable.
        this.loader.activity.runOnUiThread(new StatusRunnable(this, nonConsumablePaymentStatus));
    }
}
