/*
 * Worker thread that asks MpUtils for one product's non-consumable payment status and posts the
 * integer result, wrapped in a StatusRunnable, to the activity's UI thread. That runnable sends a
 * StatusCallback through the stored dispatcher, which calls the Lua listener held in listenerRef
 * with the product name and service id kept here.
 */
package plugin.fortumo;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;

import mp.MpUtils;

final class PaymentStatusThread extends Thread {
    final LuaLoader loader;
    final String serviceId;
    private String appSecret;
    final String productName;
    final int listenerRef;
    final CoronaRuntimeTaskDispatcher dispatcher;
    
    PaymentStatusThread(LuaLoader loader, String serviceId, String appSecret, String productName, int listenerRef, CoronaRuntimeTaskDispatcher dispatcher) {
        this.loader = loader;
        this.serviceId = serviceId;
        this.appSecret = appSecret;
        this.productName = productName;
        this.listenerRef = listenerRef;
        this.dispatcher = dispatcher;
    }
    
    @Override
    public final void run() {
        int nonConsumablePaymentStatus = MpUtils.getNonConsumablePaymentStatus(this.loader.activity, this.serviceId, this.appSecret, this.productName);
        this.loader.activity.runOnUiThread(new StatusRunnable(this, nonConsumablePaymentStatus));
    }
}
