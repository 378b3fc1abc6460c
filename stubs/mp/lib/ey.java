// Stand-in for the payment library (a billing service): service lookup and payment history,
// answered on another thread from the local store.
package mp.lib;

import android.content.Context;

import java.util.List;

import mp.PaymentResponse;
import mp.lib.model.n;

public final class ey
{
	public static final int NOT_FOUND = 0;
	public static final int FOUND = 1;

	/** A request: service id, app secret and timeout. */
	public static class a
	{
		public String a;
		public String b;
		public int c;

		public a(String serviceId, String appSecret, int timeout)
		{
			a = serviceId;
			b = appSecret;
			c = timeout;
		}
	}

	/** An answer: service id, status and, for history, the service's payments. */
	public static class b
	{
		public String a;
		public int b;
		public List c;
	}

	public interface c
	{
		void a(b response);
	}

	/** Payment history. */
	public static void a(Context context, a request, c listener) { answer(context, request, listener, true); }

	/** Service lookup. */
	public static void b(Context context, a request, c listener) { answer(context, request, listener, false); }

	private static void answer(final Context context, final a request, final c listener, final boolean history)
	{
		new Thread(() -> {
			db store = db.a(context);
			List<PaymentResponse> payments;
			try
			{
				payments = n.b(store.a(), "service_id = ?", request.a);
			}
			finally
			{
				store.b();
			}
			b response = new b();
			response.a = request.a;
			response.b = payments.isEmpty() ? NOT_FOUND : FOUND;
			response.c = history ? payments : null;
			listener.a(response);
		}).start();
	}
}
