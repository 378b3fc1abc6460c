// Stand-in for the payment library (a billing service): a payment read back from its store.
package mp.lib.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import mp.PaymentResponse;

public final class n extends PaymentResponse
{
	/** The stored payment with this message id, or null. */
	public static n a(SQLiteDatabase database, long messageId)
	{
		List<PaymentResponse> found = b(database, "message_id = ?", Long.toString(messageId));
		return found.isEmpty() ? null : (n) found.get(0);
	}

	/** The stored payments that match the selection, oldest first. */
	public static List<PaymentResponse> b(SQLiteDatabase database, String selection, String... args)
	{
		List<PaymentResponse> payments = new ArrayList<>();
		try (Cursor row = database.query("payments", null, selection, args, null, null, "message_id"))
		{
			while (row.moveToNext())
			{
				n payment = new n();
				payment.a(row.getLong(row.getColumnIndexOrThrow("message_id")));
				payment.a(row.getInt(row.getColumnIndexOrThrow("billing_status")));
				payment.d(row.getString(row.getColumnIndexOrThrow("service_id")));
				payment.a(row.getString(row.getColumnIndexOrThrow("product_name")));
				payment.h(row.getString(row.getColumnIndexOrThrow("price_amount")));
				payment.g(row.getString(row.getColumnIndexOrThrow("price_currency")));
				payment.f(row.getString(row.getColumnIndexOrThrow("credit_amount")));
				payment.e(row.getString(row.getColumnIndexOrThrow("credit_name")));
				payments.add(payment);
			}
		}
		return payments;
	}

	/** The billing status. */
	public int e() { return getBillingStatus(); }
}
