/*
 * UI-thread step after PaymentReceiver: reads the UI_STATE_CHANGE flag from the private prefs file
 * and passes the broadcast's response to S3ELoader.OnStatusChangeCallback with a request id
 * derived from that flag.
 */
package plugin.fortumo;

import android.content.Context;
import android.content.SharedPreferences;

import com.ideaworks3d.marmalade.LoaderActivity;

final class StatusChangeRunnable implements Runnable {
    private PaymentReceiver receiver;
    private S3ELoader.PaymentResponseWrapper response;
    
    StatusChangeRunnable(PaymentReceiver receiver, S3ELoader.PaymentResponseWrapper response) {
        this.receiver = receiver;
        this.response = response;
    }
    
    @Override
    public final void run() {
        SharedPreferences prefs = LoaderActivity.m_Activity.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
        boolean isCompleted = prefs.getBoolean("plugin.fortumo.UI_STATE_CHANGE", false);
        // A flag that is unset or false gives request id -1; true gives 0.
        int requestId = !isCompleted ? -1 : 0;
        
        // This call happens whatever the flag holds; only the request id differs.
        this.receiver.loader.OnStatusChangeCallback(this.response, requestId);
    }
}
