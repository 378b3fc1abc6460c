// Stand-in for the payment library (a billing service): its utility calls, answered from the
// payment screen's local store.
package mp;

import android.content.Context;

import java.util.List;

import mp.lib.db;
import mp.lib.model.n;

public final class MpUtils
{
	/** The permission that payment broadcasts are sent with; none are sent before it is given. */
	static String broadcastPermission;

	public static void enablePaymentBroadcast(Context context, String permission)
	{
		broadcastPermission = permission;
	}

	/** The status of the latest stored payment for this service and product, else unpaid. */
	public static int getNonConsumablePaymentStatus(Context context, String serviceId, String appSecret, String productName)
	{
		db store = db.a(context);
		try
		{
			List<PaymentResponse> payments = n.b(store.a(), "service_id = ? AND product_name = ?", serviceId, productName);
			return payments.isEmpty() ? PaymentActivity.FAILED : payments.get(payments.size() - 1).getBillingStatus();
		}
		finally
		{
			store.b();
		}
	}
}
