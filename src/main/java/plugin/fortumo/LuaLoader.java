package plugin.fortumo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

import java.util.List;

import mp.MpUtils;
import mp.PaymentRequest;
import mp.PaymentResponse;
import mp.lib.en;
import mp.lib.ey;

/**
 * The Corona front end: the host calls invoke when a Lua script runs require "plugin.fortumo",
 * and the module table it leaves is what require returns.
 */
public class LuaLoader implements JavaFunction
{
	/**
	 * Passed both to the payment broadcast setup and to registerReceiver, so the receiver only
	 * accepts payment broadcasts from senders holding this permission.
	 */
	private static final String PERMISSION = "plugin.fortumo.PAYMENT_BROADCAST_PERMISSION";
	/**
	 * The preferences key the payment screen is told to set when it finishes. makePayment writes
	 * it false before each screen starts.
	 */
	private static final String PREFERENCES_UI_STATE = "plugin.fortumo.UI_STATE_CHANGE";
	/**
	 * Only checked to log a warning; a missing permission does not stop the payment.
	 */
	private static final String[] REQUIRED_PERMISSIONS = { "android.permission.INTERNET",
			"android.permission.ACCESS_NETWORK_STATE", "android.permission.READ_PHONE_STATE",
			"android.permission.RECEIVE_SMS", "android.permission.SEND_SMS" };
	CoronaActivity activity;
	/** Lua registry refs of the listeners, -1 for none. */
	int completionListenerRef = -1;
	int statusListenerRef = -1;
	/** A payment event held until the payment screen has finished; written on the UI thread. */
	volatile PaymentEvent pendingEvent;
	private CoronaRuntimeTaskDispatcher dispatcher;
	private BroadcastReceiver broadcastReceiver;
	private SharedPreferences.OnSharedPreferenceChangeListener preferencesListener;

	public int invoke(LuaState L)
	{
		activity = CoronaEnvironment.getCoronaActivity();
		// Bound to this Lua state and handed to every receiver and listener created below.
		dispatcher = new CoronaRuntimeTaskDispatcher(L);
		// The module table. Each register call sets a field on it, and the 1 returned makes it
		// require's result.
		L.newTable();
		register(L, "setService", new ServiceIdFunction(this));
		register(L, "setDisplayString", new DisplayStringFunction(this));
		register(L, "setProductName", new ProductNameFunction(this));
		register(L, "setPriceAmount", new PriceAmountFunction(this));
		register(L, "setPriceCurrency", new PriceCurrencyFunction(this));
		register(L, "setCreditsMultiplier", new CreditsMultiplierFunction(this));
		register(L, "setIcon", new SetIconFunction(this));
		register(L, "setType", new TypeFunction(this));
		register(L, "setConsumable", new ConsumableCheckFunction(this));
		register(L, "init", this::init);
		register(L, "makePayment", this::makePayment);
		register(L, "findService", this::findService);
		register(L, "findPaymentHistory", this::findPaymentHistory);
		register(L, "findPayment", this::findPayment);
		// Initialising runs on its own thread, so no receiver is registered yet when require
		// returns; the tests wait for it.
		new DelayedInitThread(this).start();
		return 1;
	}

	/**
	 * Expects the module table on top of the stack; setField pops the function into it.
	 */
	private static void register(LuaState L, String name, JavaFunction function)
	{
		L.pushJavaFunction(function);
		L.setField(-2, name);
	}

	/** A registry ref to the function at index, or -1 when there is none. */
	private static int refFunction(LuaState L, int index)
	{
		if (!L.isFunction(index))
			return -1;
		// ref pops this copy, so the stack is left as it was.
		L.pushValue(index);
		return L.ref(LuaState.REGISTRYINDEX);
	}

	/** init(listener): keeps the listener for every payment event that no completion listener takes. */
	private int init(LuaState L)
	{
		// The old ref is released first so repeated init calls hold no stale registry slots;
		// init(nil) leaves -1 and clears the listener.
		if (statusListenerRef != -1)
			L.unref(LuaState.REGISTRYINDEX, statusListenerRef);
		statusListenerRef = refFunction(L, 1);
		// Registers only what cleanup removed, so repeated calls are harmless.
		initialize(this);
		return 0;
	}

	/** makePayment(request, listener): starts the payment screen; the listener gets its one event. */
	private int makePayment(LuaState L)
	{
		PaymentRequest.PaymentRequestBuilder builder = new PaymentRequest.PaymentRequestBuilder();
		// The setters store these fields as strings; a number placed there directly would fail the
		// String cast.
		builder.setService((String) getField(L, "serviceId"), (String) getField(L, "appSecret"));
		builder.setDisplayString((String) getField(L, "displayString"));
		builder.setProductName((String) getField(L, "productName"));
		builder.setPriceAmount((String) getField(L, "priceAmount"));
		builder.setPriceCurrency((String) getField(L, "priceCurrency"));
		// The icon is read from the field named "setIcon", the name its setter writes. Numbers
		// come back as Double, hence intValue.
		Object multiplier = getField(L, "creditsMultiplier"), icon = getField(L, "setIcon"), type = getField(L, "type");
		if (multiplier != null)
			builder.setCreditsMultiplier((Double) multiplier);
		if (icon != null)
			builder.setIcon(((Double) icon).intValue());
		if (type != null)
			builder.setType(((Double) type).intValue());
		Intent intent = builder.build().toIntent(activity);
		intent.putExtra("com.fortumo.android.extra.UI_FINISH_KEY", PREFERENCES_UI_STATE);
		// Type 1, what setConsumable(false) leads to, needs a product name. The throw comes before
		// any listener is kept or screen started, and Lua sees it as an error.
		if (intent.getIntExtra("com.fortumo.android.extra.PRODUCT_TYPE", 0) == 1
				&& TextUtils.isEmpty(intent.getStringExtra("com.fortumo.android.extra.PRODUCT_NAME")))
		{
			throw new IllegalArgumentException("Payment is non-consumable but no valid product name was specified.");
		}
		for (String permission : REQUIRED_PERMISSIONS)
		{
			if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				Log.w("plugin.fortumo", String.format("Required permission \"%s\" is NOT granted.", permission));
		}
		// Replaces an earlier completion listener. Without a listener argument the ref stays -1,
		// and events fall to the status listener.
		if (completionListenerRef != -1)
			L.unref(LuaState.REGISTRYINDEX, completionListenerRef);
		completionListenerRef = refFunction(L, 2);
		// Drops an event held for an earlier screen, so it cannot reach this payment's listener.
		pendingEvent = null;
		SharedPreferences.Editor editor = activity.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE).edit();
		// Reset before the screen starts, so its change on finishing marks this screen's end.
		editor.putBoolean(PREFERENCES_UI_STATE, false);
		en.a(editor);
		// Registers again if cleanup removed the receiver after an earlier payment.
		initialize(this);
		activity.startActivityForResult(intent, 234567);
		return 0;
	}

	/** The request table's field as a String or a Double, or null. */
	private static Object getField(LuaState L, String name)
	{
		// Reads from the table at argument 1 and pops the value again, keeping the stack balanced.
		L.getField(1, name);
		LuaType type = L.type(-1);
		// Booleans, tables and nil all give null; numbers are boxed as Double.
		Object value = type == LuaType.STRING ? L.toString(-1) : type == LuaType.NUMBER ? (Object) L.toNumber(-1) : null;
		L.pop(1);
		return value;
	}

	/** findService(serviceId, appSecret, listener): the listener gets {serviceId, status}. */
	private int findService(LuaState L)
	{
		// checkString raises a Lua error for a missing or non-string id or secret before anything
		// starts. A missing listener gives ref -1.
		ey.b(activity, new ey.a(L.checkString(1), L.checkString(2), 2000), new ServiceRefListener(this, refFunction(L, 3), dispatcher));
		return 0;
	}

	/** findPaymentHistory(serviceId, appSecret, listener): the listener gets {serviceId, status, payments}. */
	private int findPaymentHistory(LuaState L)
	{
		ey.a(activity, new ey.a(L.checkString(1), L.checkString(2), 2000), new ServiceListListener(this, refFunction(L, 3), dispatcher));
		return 0;
	}

	/** findPayment(serviceId, appSecret, productName, listener): the non-consumable payment's status. */
	private int findPayment(LuaState L)
	{
		// The listener ref is taken here on the Lua thread; only the query runs on the new thread.
		new PaymentStatusThread(this, L.checkString(1), L.checkString(2), L.checkString(3), refFunction(L, 4), dispatcher).start();
		return 0;
	}

	/**
	 * Writes the value at argument 2 (and, for name2, argument 3) into the request table at
	 * argument 1. Kind 0 is a string, 1 a number, 2 an integer, 3 a boolean; a value of another
	 * kind raises a Lua error. The first value also goes into out[0] when out is given.
	 */
	static int accessProperty(LuaState L, String name, String name2, int kind, Object[] out)
	{
		// Each checked value is pushed, then setField pops it into the request. A bad argument 3
		// fails after name is already written.
		Object value = checkProperty(L, 2, kind);
		L.setField(1, name);
		if (name2 != null)
		{
			checkProperty(L, 3, kind);
			L.setField(1, name2);
		}
		if (out != null)
			out[0] = value;
		return 0;
	}

	/** Checks the argument's kind, pushes it as that kind and returns it. */
	private static Object checkProperty(LuaState L, int index, int kind)
	{
		switch (kind)
		{
		case 0:
			String text = L.checkString(index);
			L.pushString(text);
			return text;
		case 1:
			double number = L.checkNumber(index);
			L.pushNumber(number);
			return number;
		case 2:
			int integer = L.checkInteger(index);
			L.pushInteger(integer);
			return integer;
		// Any kind other than 0 to 2 is a boolean; a number such as 1 raises a Lua error.
		default:
			L.checkType(index, LuaType.BOOLEAN);
			L.pushValue(index);
			return L.toBoolean(index);
		}
	}

	/** Pushes one payment event table; null fields are left out. */
	static void pushPaymentEvent(LuaState L, int billingStatus, String creditAmount, String creditName, String messageId,
			String paymentCode, String priceAmount, String priceCurrency, String productName, String serviceId, String userId)
	{
		// Leaves the event table on top of the stack for the caller.
		L.newTable();
		L.pushInteger(billingStatus);
		L.setField(-2, "billingStatus");
		String[] names = { "creditAmount", "creditName", "messageId", "paymentCode", "priceAmount", "priceCurrency",
				"productName", "serviceId", "userId" };
		String[] values = { creditAmount, creditName, messageId, paymentCode, priceAmount, priceCurrency, productName,
				serviceId, userId };
		// names and values are in matching order; keep them aligned.
		for (int i = 0; i < names.length; i++)
		{
			if (values[i] != null)
			{
				L.pushString(values[i]);
				L.setField(-2, names[i]);
			}
		}
	}

	/** Pushes a service event table: status, serviceId and, when given, the payments as event tables. */
	static void pushServiceEvent(LuaState L, int status, String serviceId, List payments)
	{
		L.newTable();
		L.pushInteger(status);
		L.setField(-2, "status");
		L.pushString(serviceId);
		L.setField(-2, "serviceId");
		// null gives no payments field at all, while an empty list gives an empty table.
		if (payments == null)
			return;
		L.newTable();
		for (int i = 0; i < payments.size(); i++)
		{
			PaymentResponse payment = (PaymentResponse) payments.get(i);
			// The message id is a long, so Lua receives it as a string.
			pushPaymentEvent(L, payment.getBillingStatus(), payment.getCreditAmount(), payment.getCreditName(),
					Long.toString(payment.getMessageId()), payment.getPaymentCode(), payment.getPriceAmount(),
					payment.getPriceCurrency(), payment.getProductName(), payment.getServiceId(), payment.getUserId());
			// Pops the event into the list at Lua index i + 1, counting from 1.
			L.rawSet(-2, i + 1);
		}
		L.setField(-2, "payments");
	}

	/** Hands a payment event to the UI thread, which holds it or sends it to a listener. */
	static void dispatchPaymentEvent(LuaLoader loader, CoronaRuntimeTaskDispatcher dispatcher, PaymentEvent event, boolean force)
	{
		// Holding or sending happens only on the UI thread, which is why pendingEvent is written
		// only there.
		loader.activity.runOnUiThread(new StatusDispatchTask(loader, force, event, dispatcher));
	}

	/** The completion listener has been called and released. */
	static void releaseCompletionListener(LuaLoader loader)
	{
		loader.completionListenerRef = -1;
	}

	/**
	 * Enables the payment broadcast and registers the payment receiver and the UI state listener;
	 * each only while it is not registered already.
	 */
	static void initialize(LuaLoader loader)
	{
		// The same monitor cleanup takes, so registering and unregistering never interleave across
		// threads.
		synchronized (loader)
		{
			if (loader.broadcastReceiver == null)
			{
				MpUtils.enablePaymentBroadcast(loader.activity, PERMISSION);
				loader.broadcastReceiver = new PaymentBroadcastReceiver(loader, loader.dispatcher);
				loader.activity.registerReceiver(loader.broadcastReceiver,
						new IntentFilter("mp.info.PAYMENT_STATUS_CHANGED"), PERMISSION, null);
			}
			if (loader.preferencesListener == null)
			{
				loader.preferencesListener = new UiStateChangeListener(loader, loader.dispatcher);
				loader.activity.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE)
						.registerOnSharedPreferenceChangeListener(loader.preferencesListener);
			}
		}
	}

	/** Undoes the initialising step, so that a later one registers again. */
	synchronized void cleanup()
	{
		// Each field is set to null so a later initialise registers it again. A second cleanup
		// does nothing, so unregisterReceiver is never called twice.
		if (preferencesListener != null)
		{
			activity.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE)
					.unregisterOnSharedPreferenceChangeListener(preferencesListener);
			preferencesListener = null;
		}
		if (broadcastReceiver != null)
		{
			activity.unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}

	/** A payment status broadcast's fields, under the keys the payment library sends them with. */
	static final class PaymentEvent
	{
		final int billingStatus;
		final String creditAmount, creditName, messageId, paymentCode, priceAmount, priceCurrency, productName, serviceId, userId;

		PaymentEvent(Bundle bundle)
		{
			// getInt gives 0 for a missing key. Missing strings are null, and pushPaymentEvent
			// leaves those fields out.
			billingStatus = bundle.getInt("billing_status");
			creditAmount = bundle.getString("credit_amount");
			creditName = bundle.getString("credit_name");
			messageId = bundle.getString("message_id");
			paymentCode = bundle.getString("payment_code");
			priceAmount = bundle.getString("price_amount");
			priceCurrency = bundle.getString("price_currency");
			productName = bundle.getString("product_name");
			serviceId = bundle.getString("service_id");
			userId = bundle.getString("user_id");
		}
	}
}
