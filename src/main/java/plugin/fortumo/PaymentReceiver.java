/*
 * Broadcast receiver that wraps each intent's extras in a PaymentResponseWrapper, stores it as the
 * loader's pending response, and queues a StatusChangeRunnable on the activity's UI thread to
 * report it.
 */
package plugin.fortumo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ideaworks3d.marmalade.LoaderActivity;

final class PaymentReceiver extends BroadcastReceiver {
    final S3ELoader loader;
    
    PaymentReceiver(S3ELoader loader) {
        this.loader = loader;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        S3ELoader.PaymentResponseWrapper status = this.loader.new PaymentResponseWrapper(bundle);
        // PreferenceListener later takes and clears this field.
        this.loader.pendingResponse = status;
        LoaderActivity.m_Activity.runOnUiThread(new StatusChangeRunnable(this, status));
    }
}
