/*
 * Queries the payment status of one non-consumable product on its own thread, then posts a
 * PaymentStatusCallback with the result to the UI thread. The fields are package-visible so that
 * callback can read the request's product name, service id, secret and request id.
 */
package plugin.fortumo;

import com.ideaworks3d.marmalade.LoaderActivity;

import mp.MpUtils;

final class NonConsumableStatusThread extends Thread
{
	final S3ELoader owner;
	final String serviceId;
	final String appSecret;
	final String productName;
	final int requestId;
	
	NonConsumableStatusThread(S3ELoader loader, String service, String secret, String product, int reqId)
	{
		owner = loader;
		serviceId = service;
		appSecret = secret;
		productName = product;
		requestId = reqId;
	}

	public final void run()
	{
		final int billingStatus = MpUtils.getNonConsumablePaymentStatus(LoaderActivity.m_Activity, serviceId, appSecret, productName);
		LoaderActivity.m_Activity.runOnUiThread(new PaymentStatusCallback(this, billingStatus));
	}
}
