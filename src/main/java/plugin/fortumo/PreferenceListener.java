/*
 * Reacts to the UI_STATE_CHANGE preference becoming true by taking the loader's pending payment
 * response, matching it against a stored message record, and posting a StatusCallbackTask to the
 * UI thread when they agree. The pending response is cleared before any check, so a later flag
 * change does not reuse it.
 */
package plugin.fortumo;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.ideaworks3d.marmalade.LoaderActivity;

import mp.lib.db;
import mp.lib.model.n;

final class PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final S3ELoader loader;
    
    PreferenceListener(S3ELoader loader) {
        this.loader = loader;
    }
    
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals("plugin.fortumo.UI_STATE_CHANGE")) {
            boolean isCompleted = prefs.getBoolean("plugin.fortumo.UI_STATE_CHANGE", false);
            
            if (isCompleted) {
                S3ELoader.PaymentResponseWrapper response = this.loader.pendingResponse;
                
                if (response != null) {
                    this.loader.pendingResponse = null;
                    
                    try {
                        // A message id that does not parse as a long is dropped by the outer
                        // catch; ids of zero or below skip the lookup.
                        long messageId = Long.parseLong(response.getMessageIdString());
                        
                        if (messageId > 0) {
                            db helper = db.a(LoaderActivity.m_Activity.getApplicationContext());
                            SQLiteDatabase database = helper.a();
                            
                            try {
                                n message = n.a(database, messageId);
                                
                                // The task is posted only when a record is found and its e() value
                                // equals the response's billing status.
                                if (message != null && message.e() == response.getBillingStatus()) {
                                    LoaderActivity.m_Activity.runOnUiThread(new StatusCallbackTask(this, response));
                                }
                            } catch (Exception exception) {
                                // Any failure during lookup drops the response; the finally block
                                // still runs helper.b() before returning.
                                return;
                            } finally {
                                helper.b();
                            }
                        }
                    } catch (NumberFormatException exception) {
                    }
                }
            }
        }
    }
}
