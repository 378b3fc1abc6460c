// Stand-in for the payment library's payment screen (a billing service): it records the payment
// in the local store, unpaid unless a test's own call set another status, broadcasts its status,
// and marks the UI finished in the prefs when it is destroyed.
package mp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import mp.lib.db;

public class PaymentActivity extends Activity
{
	public static final int BILLED = 1;
	public static final int FAILED = 2;
	private static int nextStatus = FAILED;

	/** Only a test's own call sets this; it holds for the next payment alone. */
	public static void setNextBillingStatus(int status) { nextStatus = status; }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		ContentValues row = new ContentValues();
		row.put("billing_status", nextStatus);
		nextStatus = FAILED;
		row.put("service_id", request.getStringExtra(PaymentRequest.EXTRA + "SERVICE_ID"));
		row.put("product_name", request.getStringExtra(PaymentRequest.EXTRA + "PRODUCT_NAME"));
		row.put("price_amount", request.getStringExtra(PaymentRequest.EXTRA + "PRICE_AMOUNT"));
		row.put("price_currency", request.getStringExtra(PaymentRequest.EXTRA + "PRICE_CURRENCY"));
		row.put("credit_amount", String.valueOf(request.getDoubleExtra(PaymentRequest.EXTRA + "CREDITS_MULTIPLIER", 1)));
		row.put("credit_name", request.getStringExtra(PaymentRequest.EXTRA + "DISPLAY_STRING"));
		db store = db.a(this);
		long messageId;
		try
		{
			messageId = store.a().insert("payments", null, row);
		}
		finally
		{
			store.b();
		}
		if (MpUtils.broadcastPermission == null)
			return;
		Intent status = new Intent("mp.info.PAYMENT_STATUS_CHANGED").putExtra("message_id", Long.toString(messageId));
		for (String key : row.keySet())
		{
			if (row.get(key) instanceof Integer)
				status.putExtra(key, row.getAsInteger(key).intValue());
			else
				status.putExtra(key, row.getAsString(key));
		}
		sendBroadcast(status, MpUtils.broadcastPermission);
	}

	@Override
	protected void onDestroy()
	{
		String key = getIntent().getStringExtra(PaymentRequest.EXTRA + "UI_FINISH_KEY");
		if (key != null)
			getSharedPreferences("com.fortumo.android.PREFS", 0).edit().putBoolean(key, true).commit();
		super.onDestroy();
	}
}
