/*
 * Exposes payment operations to native code through public methods that take and return opaque
 * Object handles, which are cast back to the inner wrapper types. init registers a payment
 * broadcast receiver and a shared-preference listener, each once, and terminate unregisters both.
 * findService, findPaymentHistory and findPayment validate their request and answer later: a
 * listener or thread posts a Runnable to the UI thread, which calls the native
 * OnStatusChangeCallback with the caller's request id. makePayment launches the payment activity,
 * then refuses new payments for about one second through the disabled flag.
 */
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

import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.List;

import mp.MpUtils;
import mp.PaymentRequest;
import mp.PaymentResponse;
import mp.lib.en;
import mp.lib.ey;

public class S3ELoader
{
	/**
	 * The same string is passed to enablePaymentBroadcast and as the receiver's broadcast
	 * permission, so only senders holding it reach PaymentReceiver.
	 */
	private static final String PERMISSION = "plugin.fortumo.PAYMENT_BROADCAST_PERMISSION";
	/**
	 * Preference key reset to false before each payment and sent with the payment intent as its
	 * UI_FINISH_KEY extra.
	 */
	private static final String PREFERENCES_UI_STATE = "plugin.fortumo.UI_STATE_CHANGE";
	private BroadcastReceiver broadcastReceiver;
	/**
	 * makePayment clears this to null before each payment launch.
	 */
	volatile PaymentResponseWrapper pendingResponse;
	private SharedPreferences.OnSharedPreferenceChangeListener preferencesListener;
	/**
	 * Set by makePayment and cleared about one second later on DisableResetThread. It is volatile
	 * so that thread's write is seen by the next makePayment call.
	 */
	volatile boolean disabled = false;
	/**
	 * Only gates the warnings in checkPermission. It defaults to false, so nothing is logged until
	 * setLoggingEnabled(true).
	 */
	private boolean loggingEnabled;

	/**
	 * Registration happens at construction. Calling init again does nothing while both fields are
	 * still set.
	 */
	public S3ELoader()
	{
		init();
	}

	/**
	 * A missing permission only produces a log warning, and only when logging is on. It never
	 * throws or stops the payment.
	 */
	private void checkPermission(String permission)
	{
		if (LoaderActivity.m_Activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
		{
			String warning = String.format("Required permission \"%s\" is NOT granted.", permission);
			if (loggingEnabled)
			{
				Log.w("S3ELoader", warning);
			}
		}
	}

	/**
	 * Each registration is guarded by a null check, so repeated calls never register twice. After
	 * terminate nulls the fields, init registers fresh instances.
	 */
	public void init()
	{
		if (broadcastReceiver == null)
		{
			MpUtils.enablePaymentBroadcast(LoaderActivity.m_Activity, PERMISSION);
			broadcastReceiver = new PaymentReceiver(this);
			LoaderActivity.m_Activity.registerReceiver(broadcastReceiver,
					new IntentFilter("mp.info.PAYMENT_STATUS_CHANGED"), PERMISSION, null);
		}
		if (preferencesListener == null)
		{
			preferencesListener = new PreferenceListener(this);
			LoaderActivity.m_Activity.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE)
					.registerOnSharedPreferenceChangeListener(preferencesListener);
		}
	}

	/**
	 * Nulls each field after unregistering, so a second terminate does nothing and init can
	 * register again. Always returns 0.
	 */
	public int terminate()
	{
		if (preferencesListener != null)
		{
			LoaderActivity.m_Activity.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE)
					.unregisterOnSharedPreferenceChangeListener(preferencesListener);
			preferencesListener = null;
		}
		if (broadcastReceiver != null)
		{
			LoaderActivity.m_Activity.unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		return 0;
	}

	public void setLoggingEnabled(boolean enabled)
	{
		loggingEnabled = enabled;
	}

	/**
	 * Fields a and b are the values stored by service_request_setService (service id and app
	 * secret). If either is null or empty this throws before anything starts. The result comes
	 * back through ServiceFindListener, which carries requestId to OnStatusChangeCallback.
	 */
	public void findService(Object request, int requestId)
	{
		ServiceRequest serviceRequest = (ServiceRequest) request;
		if (TextUtils.isEmpty(serviceRequest.a) || TextUtils.isEmpty(serviceRequest.b))
		{
			throw new IllegalArgumentException("Unable to find service for the request. serviceId and appSecret cannot be empty.");
		}
		ey.b(LoaderActivity.m_Activity, serviceRequest, new ServiceFindListener(this, requestId));
	}

	/**
	 * Same validation as findService. The result, with its payment list, comes back through
	 * HistoryListener and reaches native code as a ServiceResponse.
	 */
	public void findPaymentHistory(Object request, int requestId)
	{
		ServiceRequest serviceRequest = (ServiceRequest) request;
		if (TextUtils.isEmpty(serviceRequest.a) || TextUtils.isEmpty(serviceRequest.b))
		{
			throw new IllegalArgumentException("Unable to find service for the request. serviceId and appSecret cannot be empty.");
		}
		ey.a(LoaderActivity.m_Activity, serviceRequest, new HistoryListener(this, requestId));
	}

	public void findPayment(Object request, int requestId)
	{
		// The builder is turned into an Intent only to read back and validate three extras; this
		// intent is not launched.
		Intent intent = ((PaymentRequestWrapper) request).build().toIntent(LoaderActivity.m_Activity);
		String productName = intent.getStringExtra("com.fortumo.android.extra.PRODUCT_NAME");
		String serviceId = intent.getStringExtra("com.fortumo.android.extra.SERVICE_ID");
		String appSecret = intent.getStringExtra("com.fortumo.android.extra.APP_SECRET");
		if (TextUtils.isEmpty(productName) || TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(appSecret))
		{
			throw new IllegalArgumentException("Unable to find payment for the request. productName, serviceId and appSecret cannot be empty.");
		}
		// The status query runs on NonConsumableStatusThread. Its result reaches
		// OnStatusChangeCallback through PaymentStatusCallback on the UI thread.
		new NonConsumableStatusThread(this, serviceId, appSecret, productName, requestId).start();
	}

	/**
	 * Returns -1 and does nothing while the one-second block from the previous launch is still in
	 * effect. Otherwise it returns 0 after starting the payment activity. Throws
	 * IllegalArgumentException for a type 1 request that has no product name.
	 */
	public int makePayment(Object request)
	{
		int result = 0;
		PaymentRequestWrapper paymentRequest = (PaymentRequestWrapper) request;
		if (disabled)
		{
			result = -1;
		}
		else
		{
			Intent intent = paymentRequest.build().toIntent(LoaderActivity.m_Activity);
			intent.putExtra("com.fortumo.android.extra.UI_FINISH_KEY", PREFERENCES_UI_STATE);
			// Example: payment_request_setConsumable(false) stores type 1, so with no product name
			// set this branch throws before any permission check or launch.
			if (intent.getIntExtra("com.fortumo.android.extra.PRODUCT_TYPE", 0) == 1
					&& TextUtils.isEmpty(intent.getStringExtra("com.fortumo.android.extra.PRODUCT_NAME")))
			{
				throw new IllegalArgumentException("Payment is non-consumable but no valid product name was specified.");
			}
			checkPermission("android.permission.INTERNET");
			checkPermission("android.permission.ACCESS_NETWORK_STATE");
			checkPermission("android.permission.READ_PHONE_STATE");
			checkPermission("android.permission.RECEIVE_SMS");
			checkPermission("android.permission.SEND_SMS");
			// Drops any response kept from an earlier payment, so it is not mistaken for this one.
			pendingResponse = null;
			SharedPreferences.Editor editor = LoaderActivity.m_Activity.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE).edit();
			// The flag is reset before startActivityForResult, so a true value left from an
			// earlier payment does not carry over.
			editor.putBoolean(PREFERENCES_UI_STATE, false);
			en.a(editor);
			LoaderActivity.m_Activity.startActivityForResult(intent, 234567);
			// further payments are refused until DisableResetThread clears the flag
			disabled = true;
			new DisableResetThread(this).start();
		}
		return result;
	}

	/**
	 * Returns an opaque handle. Every payment_request_* method casts it back, so passing any other
	 * object throws ClassCastException.
	 */
	public Object payment_request_create()
	{
		return new PaymentRequestWrapper();
	}

	/**
	 * Empty because the handle is an ordinary Java object: dropping the reference is all that is
	 * needed.
	 */
	public void payment_request_delete(Object request) {}

	public void payment_request_setService(Object request, String serviceId, String appSecret)
	{
		((PaymentRequestWrapper) request).setService(serviceId, appSecret);
	}

	/**
	 * consumable maps to type 0 and non-consumable to type 1, the value makePayment checks.
	 */
	public void payment_request_setConsumable(Object request, boolean consumable)
	{
		((PaymentRequestWrapper) request).setType(consumable ? 0 : 1);
	}

	/**
	 * Stores the raw type unchanged. 1 is the value that makePayment and TypeFunction treat as
	 * non-consumable.
	 */
	public void payment_request_setType(Object request, int type)
	{
		((PaymentRequestWrapper) request).setType(type);
	}

	public void payment_request_setCreditsMultiplier(Object request, double multiplier)
	{
		((PaymentRequestWrapper) request).setCreditsMultiplier(multiplier);
	}

	public void payment_request_setDisplayString(Object request, String displayString)
	{
		((PaymentRequestWrapper) request).setDisplayString(displayString);
	}

	public void payment_request_setIcon(Object request, int icon)
	{
		((PaymentRequestWrapper) request).setIcon(icon);
	}

	public void payment_request_setPriceAmount(Object request, String priceAmount)
	{
		((PaymentRequestWrapper) request).setPriceAmount(priceAmount);
	}

	public void payment_request_setPriceCurrency(Object request, String priceCurrency)
	{
		((PaymentRequestWrapper) request).setPriceCurrency(priceCurrency);
	}

	public void payment_request_setProductName(Object request, String productName)
	{
		((PaymentRequestWrapper) request).setProductName(productName);
	}

	public void payment_response_delete(Object response) {}

	public int payment_response_getBillingStatus(Object response)
	{
		return ((PaymentResponseWrapper) response).getBillingStatus();
	}

	public String payment_response_getCreditAmount(Object response)
	{
		return ((PaymentResponseWrapper) response).getCreditAmount();
	}

	public String payment_response_getCreditName(Object response)
	{
		return ((PaymentResponseWrapper) response).getCreditName();
	}

	public String payment_response_getPaymentCode(Object response)
	{
		return ((PaymentResponseWrapper) response).getPaymentCode();
	}

	public String payment_response_getPriceAmount(Object response)
	{
		return ((PaymentResponseWrapper) response).getPriceAmount();
	}

	public String payment_response_getPriceCurrency(Object response)
	{
		return ((PaymentResponseWrapper) response).getPriceCurrency();
	}

	public String payment_response_getProductName(Object response)
	{
		return ((PaymentResponseWrapper) response).getProductName();
	}

	/**
	 * Reads the wrapper's own message id string, not the base getter. It is null for wrappers
	 * built from an Intent, because that constructor does not set it.
	 */
	public String payment_response_getMessageId(Object response)
	{
		return ((PaymentResponseWrapper) response).getMessageIdString();
	}

	public String payment_response_getServiceId(Object response)
	{
		return ((PaymentResponseWrapper) response).getServiceId();
	}

	public String payment_response_getUserId(Object response)
	{
		return ((PaymentResponseWrapper) response).getUserId();
	}

	public Object service_request_create()
	{
		return new ServiceRequest();
	}

	public void service_request_delete(Object request) {}

	public void service_request_setService(Object request, String serviceId, String appSecret)
	{
		ServiceRequest serviceRequest = (ServiceRequest) request;
		serviceRequest.a = serviceId;
		serviceRequest.b = appSecret;
	}

	/**
	 * Stored in field c as given, with no range check here.
	 */
	public void service_request_setTimeout(Object request, int timeout)
	{
		((ServiceRequest) request).c = timeout;
	}

	public void service_response_delete(Object response) {}

	public int service_response_getServiceStatus(Object response)
	{
		return ((ServiceResponse) response).b;
	}

	public String service_response_getServiceId(Object response)
	{
		return ((ServiceResponse) response).a;
	}

	/**
	 * Returns 0 when the payment list is null, as it is for results built by ServiceFindCallback.
	 */
	public int service_response_getServicePaymentsCount(Object response)
	{
		ServiceResponse serviceResponse = (ServiceResponse) response;
		return serviceResponse.c != null ? serviceResponse.c.size() : 0;
	}

	/**
	 * Precondition: 0 <= index < service_response_getServicePaymentsCount. That count is 0 for
	 * find-service results, whose list is null.
	 */
	public Object service_response_getServicePaymentAtIndex(Object response, int index)
	{
		ServiceResponse serviceResponse = (ServiceResponse) response;
		return new PaymentResponseWrapper((PaymentResponse) serviceResponse.c.get(index));
	}

	/**
	 * Implemented in native code. HistoryCallback, ServiceFindCallback and PaymentStatusCallback
	 * call it from Runnables posted to the UI thread, and StatusCallbackTask calls it with request
	 * id 0.
	 */
	public native void OnStatusChangeCallback(Object response, int requestId);

	/**
	 * Keeps the message id as a String alongside the response values passed to the base class.
	 */
	final class PaymentResponseWrapper extends PaymentResponse
	{
		private String messageId;
		
		/**
		 * The numeric message id is stored as its decimal string, so 42 becomes "42". The other
		 * values are passed from the source response's getters to the base class's methods.
		 */
		PaymentResponseWrapper(PaymentResponse response){		
			messageId = Long.toString(response.getMessageId());
			this.a(response.getBillingStatus());
			this.f(response.getCreditAmount());
			this.e(response.getCreditName());
			this.b(response.getPaymentCode());
			this.h(response.getPriceAmount());
			this.g(response.getPriceCurrency());
			this.a(response.getProductName());
			this.d(response.getServiceId());
			this.c(response.getUserId());
		}
		/**
		 * Leaves messageId null, so getMessageIdString returns null for responses built this way.
		 */
		PaymentResponseWrapper(Intent intent){ super(intent); }
		/**
		 * Reads snake_case Bundle keys. message_id is read as a String, and a missing
		 * billing_status reads as 0.
		 */
		PaymentResponseWrapper(Bundle bundle){
			messageId = bundle.getString("message_id");
			this.a(bundle.getInt("billing_status"));
			this.f(bundle.getString("credit_amount"));
			this.e(bundle.getString("credit_name"));
			this.b(bundle.getString("payment_code"));
			this.h(bundle.getString("price_amount"));
			this.g(bundle.getString("price_currency"));
			this.a(bundle.getString("product_name"));
			this.d(bundle.getString("service_id"));
			this.c(bundle.getString("user_id"));
		}
		public final String getMessageIdString(){ return messageId; }
	};
	/**
	 * Gives the builder a named type so handles can be cast back; it adds no members.
	 */
	final class PaymentRequestWrapper extends PaymentRequest.PaymentRequestBuilder {}
	/**
	 * The request handle for findService and findPaymentHistory. Its fields a, b and c are filled
	 * by service_request_setService and service_request_setTimeout.
	 */
	final class ServiceRequest extends ey.a
	{
		public ServiceRequest() { super (null, null, 2000); }
	};
	/**
	 * Lets callbacks rebuild a result from a service id, status and payment list; the list may be
	 * null.
	 */
	final class ServiceResponse extends ey.b
	{
		public ServiceResponse(String serviceId, int status, List payments)
		{
			a = serviceId;
			b = status;
			c = payments;
		}
	};

}
