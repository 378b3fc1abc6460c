/*
 * Calls S3ELoader the way the native extension would, and reads back each callback that
 * Host.NativeSide records together with its request id. The recorded list is static, so setUp
 * clears it before every test. A payment made through pay() records two callbacks, one while the
 * screen is open and one after it finishes, which is why the later queries read callback index 2.
 */
package plugin.fortumo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.ideaworks3d.marmalade.LoaderActivity;

import mp.PaymentActivity;
import mp.lib.ey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Each job of the Marmalade front end, called as the host's native extension calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.NativeSide.class)
public class S3ELoaderTest
{
	private LoaderActivity activity;
	private S3ELoader loader;

	@Before
	public void setUp()
	{
		// The callback list is shared by all tests in the run, so it must be emptied first.
		Host.NativeSide.callbacks.clear();
		activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
		loader = new S3ELoader();
	}

	private Object request(String productName, int type)
	{
		Object request = loader.payment_request_create();
		loader.payment_request_setService(request, "service-1", "secret-1");
		loader.payment_request_setProductName(request, productName);
		loader.payment_request_setPriceAmount(request, "0.99");
		// Type 1 marks the payment non-consumable, which the empty-name checks below rely on.
		loader.payment_request_setType(request, type);
		return request;
	}

	private Object serviceRequest(String serviceId)
	{
		Object request = loader.service_request_create();
		loader.service_request_setService(request, serviceId, "secret-1");
		return request;
	}

	private Object callback(int index)
	{
		// Drives the looper until the callback at index has arrived, for ten seconds at most.
		assertTrue(Host.runUntil(() -> Host.NativeSide.callbacks.size() > index));
		return Host.NativeSide.callbacks.get(index)[0];
	}

	private int requestId(int index)
	{
		return (Integer) Host.NativeSide.callbacks.get(index)[1];
	}

	private void pay(int status)
	{
		PaymentActivity.setNextBillingStatus(status);
		// Each call builds a fresh request, so the product is always gold with type 1.
		assertEquals(0, loader.makePayment(request("gold", 1)));
		Host.finish(Host.openScreen(activity));
	}

	private static void assertThrows(Runnable call)
	{
		// Only IllegalArgumentException passes; any other exception propagates and fails the test.
		try
		{
			call.run();
			fail("no IllegalArgumentException");
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	@Test
	public void initRegistersOnceAndTerminateRemoves()
	{
		loader.init();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
		// terminate returns 0 and unregisters the receiver, so the later payment records no
		// callback.
		assertEquals(0, loader.terminate());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
		pay(PaymentActivity.BILLED);
		assertTrue(Host.NativeSide.callbacks.isEmpty());
	}

	@Test
	public void paymentIsReportedWhileOpenThenConfirmed()
	{
		assertEquals(0, loader.makePayment(request("gold", 0)));
		// A second call while the first payment is still open is refused with -1.
		assertEquals(-1, loader.makePayment(request("gold", 0)));
		ActivityController<PaymentActivity> screen = Host.openScreen(activity);
		Object response = callback(0);
		// The open screen's callback carries request id -1, and only one callback arrives before
		// the screen finishes.
		assertEquals(-1, requestId(0));
		assertEquals(1, Host.NativeSide.callbacks.size());
		Host.finish(screen);
		// Finishing the screen repeats the same response object, now with request id 0.
		assertEquals(response, callback(1));
		assertEquals(0, requestId(1));
		assertEquals(PaymentActivity.FAILED, loader.payment_response_getBillingStatus(response));
		// makePayment accepts requests again only once disabled has been cleared.
		assertTrue(Host.runUntil(() -> !loader.disabled));
		assertEquals(0, loader.makePayment(request("gold", 0)));
		// A new loader is used, so the refusal can only come from the empty name on a
		// non-consumable request.
		assertThrows(() -> new S3ELoader().makePayment(request("", 1)));
	}

	@Test
	public void paymentResponseGivesThePaymentsFields()
	{
		pay(PaymentActivity.BILLED);
		Object response = callback(0);
		// The first stored payment gets message id 1.
		assertEquals("1 1 gold service-1 0.99", loader.payment_response_getBillingStatus(response) + " "
				+ loader.payment_response_getMessageId(response) + " " + loader.payment_response_getProductName(response) + " "
				+ loader.payment_response_getServiceId(response) + " " + loader.payment_response_getPriceAmount(response));
	}

	@Test
	public void findServiceAnswersOnTheRequestId()
	{
		Object request = serviceRequest("service-1");
		loader.service_request_setTimeout(request, 500);
		// The request id given here comes back with the answer, and with no payment made yet the
		// status is NOT_FOUND.
		loader.findService(request, 7);
		Object response = callback(0);
		assertEquals(7, requestId(0));
		assertEquals("service-1", loader.service_response_getServiceId(response));
		assertEquals(ey.NOT_FOUND, loader.service_response_getServiceStatus(response));
		// An empty service id is rejected at once with IllegalArgumentException.
		assertThrows(() -> loader.findService(serviceRequest(""), 8));
	}

	@Test
	public void findPaymentHistoryListsThePayments()
	{
		pay(PaymentActivity.BILLED);
		loader.findPaymentHistory(serviceRequest("service-1"), 9);
		// pay() has already recorded callbacks 0 and 1, so the history answer is at index 2.
		Object response = callback(2);
		assertEquals(9, requestId(2));
		assertEquals(ey.FOUND, loader.service_response_getServiceStatus(response));
		assertEquals(1, loader.service_response_getServicePaymentsCount(response));
		Object payment = loader.service_response_getServicePaymentAtIndex(response, 0);
		assertEquals("1 gold", loader.payment_response_getMessageId(payment) + " " + loader.payment_response_getProductName(payment));
		// A null service id is rejected as well.
		assertThrows(() -> loader.findPaymentHistory(serviceRequest(null), 10));
	}

	@Test
	public void findPaymentAnswersTheNonConsumableStatus()
	{
		pay(PaymentActivity.BILLED);
		loader.findPayment(request("gold", 1), 11);
		Object response = callback(2);
		assertEquals(11, requestId(2));
		assertEquals(PaymentActivity.BILLED + " gold service-1", loader.payment_response_getBillingStatus(response) + " "
				+ loader.payment_response_getProductName(response) + " " + loader.payment_response_getServiceId(response));
		// findPayment rejects a non-consumable request with an empty product name.
		assertThrows(() -> loader.findPayment(request("", 1), 12));
	}

	@Test
	public void loggingWritesTheMissingPermissions()
	{
		loader.makePayment(request("gold", 0));
		// With logging off, nothing is written under the S3ELoader tag.
		assertTrue(ShadowLog.getLogsForTag("S3ELoader").isEmpty());
		loader.setLoggingEnabled(true);
		// The first makePayment left the loader disabled, because its screen never finished;
		// clearing the flag lets the second call run.
		loader.disabled = false;
		loader.makePayment(request("gold", 0));
		assertFalse(ShadowLog.getLogsForTag("S3ELoader").isEmpty());
	}
}
