/*
 * Reacts when the UI_STATE_CHANGE preference becomes true by re-dispatching the event parked in
 * loader.pendingEvent with force set to true. The event is sent only if its message id parses to a
 * positive number and the object returned by n.a for that id is non-null, with e() equal to the
 * event's billingStatus. In every other case the event stays parked.
 */
package plugin.fortumo;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;

import mp.lib.db;

final class UiStateChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private CoronaRuntimeTaskDispatcher dispatcher;
	private LuaLoader loader;

	UiStateChangeListener(LuaLoader loader, CoronaRuntimeTaskDispatcher dispatcher)
	{
		this.loader = loader;
		this.dispatcher = dispatcher;
	}

	public final void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		if ((key.equals("plugin.fortumo.UI_STATE_CHANGE")) && (prefs.getBoolean("plugin.fortumo.UI_STATE_CHANGE", false)))
		{
			LuaLoader.PaymentEvent event = this.loader.pendingEvent;
			try
			{
				if (event != null)
				{
					// A null or non-numeric id throws NumberFormatException, which is caught below
					// and leaves the event parked. An id of 0 or less is skipped the same way.
					long messageId = Long.parseLong(event.messageId);
					if (messageId > 0L)
					{
						db helper = db.a(this.loader.activity.getApplicationContext());
						SQLiteDatabase database = helper.a();
						try
						{
							mp.lib.model.n message = mp.lib.model.n.a(database, messageId);
							if ((message != null) && (message.e() == event.billingStatus))
								LuaLoader.dispatchPaymentEvent(this.loader, this.dispatcher, event, true);
						}
						catch (Exception e)
						{
							// Any failure drops this notification; the finally block still runs
							// helper.b() before the return.
							return;
						}
						finally
						{
							helper.b();
						}
					}
				}
			}
			catch (NumberFormatException ignored)
			{

			}
		}
	}
}
