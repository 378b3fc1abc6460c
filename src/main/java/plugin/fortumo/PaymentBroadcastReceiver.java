/*
 * Turns each received payment broadcast into a LuaLoader.PaymentEvent built from the intent extras
 * and passes it to dispatchPaymentEvent. It also reads the UI_STATE_CHANGE preference, which
 * makePayment resets to false before each payment, and passes it as the last argument.
 */
package plugin.fortumo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;

final class PaymentBroadcastReceiver extends BroadcastReceiver
{
	private CoronaRuntimeTaskDispatcher dispatcher;
	private LuaLoader loader;

	PaymentBroadcastReceiver(LuaLoader loader, CoronaRuntimeTaskDispatcher dispatcher)
	{
		this.loader = loader;
		this.dispatcher = dispatcher;
	}

	public final void onReceive(Context context, Intent intent)
	{
		Bundle extras = intent.getExtras();
		SharedPreferences preferences = loader.activity.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
		// A preference that was never written reads as false.
		boolean isCompleted = preferences.getBoolean("plugin.fortumo.UI_STATE_CHANGE", false);
		LuaLoader.dispatchPaymentEvent(loader, dispatcher, new LuaLoader.PaymentEvent(extras), isCompleted);
	}
}
