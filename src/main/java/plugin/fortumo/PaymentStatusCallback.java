/*
 * Runs on the UI thread after NonConsumableStatusThread finishes. It packs the billing status and
 * the request's product name, service id and app secret into an Intent and wraps it as a
 * PaymentResponseWrapper. It then passes that, with the original request id, to the native
 * OnStatusChangeCallback.
 */
package plugin.fortumo;

import android.content.Intent;

final class PaymentStatusCallback implements Runnable
{
	private NonConsumableStatusThread owner;
	private int billingStatus;
	
	PaymentStatusCallback(NonConsumableStatusThread owner, int status)
	{
		this.owner = owner;
		billingStatus = status;
	}
	
	public final void run()
	{
		Intent paymentResponse = new Intent();
		paymentResponse.putExtra("com.fortumo.android.result.BILLINGSTATUS", billingStatus);
		paymentResponse.putExtra("com.fortumo.android.extra.PRODUCT_NAME", owner.productName);
		paymentResponse.putExtra("com.fortumo.android.extra.SERVICE_ID", owner.serviceId);
		paymentResponse.putExtra("com.fortumo.android.extra.APP_SECRET", owner.appSecret);
		// Built through the Intent constructor, so getMessageIdString on this response returns
		// null.
		S3ELoader.PaymentResponseWrapper response = owner.owner.new PaymentResponseWrapper(paymentResponse);
		owner.owner.OnStatusChangeCallback(response, owner.requestId);
	}
}
