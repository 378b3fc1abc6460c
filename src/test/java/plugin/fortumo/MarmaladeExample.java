/*
 * Makes the native extension's calls on S3ELoader in order and prints what each recorded callback
 * holds, with Host.NativeSide recording the callbacks. A payment request is built with every
 * setter and paid twice in a row. A service request then drives the three queries. Each callback
 * is printed once, through a counter shared between the two print calls.
 */
package plugin.fortumo;

import com.ideaworks3d.marmalade.LoaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Marmalade host's part: its native extension's calls, and each OnStatusChangeCallback printed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.NativeSide.class)
public class MarmaladeExample
{
	private S3ELoader loader;
	/**
	 * Index of the next callback to print. It persists between print calls, so no callback is
	 * printed twice.
	 */
	private int printed;

	@Test
	public void run()
	{
		LoaderActivity activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
		loader = new S3ELoader();
		loader.setLoggingEnabled(true);
		loader.init();

		Object request = loader.payment_request_create();
		loader.payment_request_setService(request, "service-1", "secret-1");
		loader.payment_request_setDisplayString(request, "Gold coins");
		loader.payment_request_setProductName(request, "gold");
		loader.payment_request_setPriceAmount(request, "0.99");
		loader.payment_request_setPriceCurrency(request, "EUR");
		loader.payment_request_setCreditsMultiplier(request, 2);
		loader.payment_request_setIcon(request, 1);
		loader.payment_request_setConsumable(request, false);
		System.out.println("makePayment: " + loader.makePayment(request));
		// This call comes while the first payment is still under way, and the printed codes show
		// how the loader answers that.
		System.out.println("makePayment again at once: " + loader.makePayment(request));
		// Opens and finishes each payment screen the loader started, then waits for two quiet
		// seconds.
		Host.runUntilQuiet(activity, 2000);
		print();

		Object serviceRequest = loader.service_request_create();
		loader.service_request_setService(serviceRequest, "service-1", "secret-1");
		loader.service_request_setTimeout(serviceRequest, 5000);
		// Request ids 1, 2 and 3 come back with the callbacks and tell the three answers apart.
		// findPayment takes the payment request, not the service request.
		loader.findService(serviceRequest, 1);
		loader.findPaymentHistory(serviceRequest, 2);
		loader.findPayment(request, 3);
		Host.runUntilQuiet(activity, 2000);
		print();
		System.out.println("terminate: " + loader.terminate());
	}

	private void print()
	{
		for (; printed < Host.NativeSide.callbacks.size(); printed++)
		{
			Object response = Host.NativeSide.callbacks.get(printed)[0];
			int requestId = (Integer) Host.NativeSide.callbacks.get(printed)[1];
			// Service answers carry a payment list, and each entry is printed with the same fields
			// as a single payment.
			if (response instanceof S3ELoader.ServiceResponse)
			{
				System.out.println("OnStatusChangeCallback(" + requestId + "): service " + loader.service_response_getServiceId(response)
						+ " status " + loader.service_response_getServiceStatus(response) + ", "
						+ loader.service_response_getServicePaymentsCount(response) + " payments");
				for (int i = 0; i < loader.service_response_getServicePaymentsCount(response); i++)
					System.out.println("  payment: " + payment(loader.service_response_getServicePaymentAtIndex(response, i)));
			}
			else
				System.out.println("OnStatusChangeCallback(" + requestId + "): " + payment(response));
		}
	}

	private String payment(Object response)
	{
		return "billingStatus " + loader.payment_response_getBillingStatus(response) + ", messageId "
				+ loader.payment_response_getMessageId(response) + ", productName " + loader.payment_response_getProductName(response)
				+ ", serviceId " + loader.payment_response_getServiceId(response) + ", price "
				+ loader.payment_response_getPriceAmount(response) + " " + loader.payment_response_getPriceCurrency(response)
				+ ", credits " + loader.payment_response_getCreditAmount(response) + " " + loader.payment_response_getCreditName(response)
				+ ", userId " + loader.payment_response_getUserId(response) + ", paymentCode " + loader.payment_response_getPaymentCode(response);
	}
}
