/*
 * Drives the Corona module through Lua chunks run on a runtime's state, while the Host helpers
 * play Android and the payment screen. Before each test, setUp leaves a global request table
 * already holding the service and product. It also leaves a listener that appends every event to
 * the global events list, so most assertions read #events or event fields back through Lua.
 * Listener answers arrive through the looper or another thread, which is why the checks wait with
 * Host.runUntil.
 */
package plugin.fortumo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;
import com.naef.jnlua.LuaState;

import mp.PaymentActivity;
import mp.lib.db;
import mp.lib.ey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Each job of the Corona front end, run from Lua as a script loaded through the host runs it. */
@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest
{
	private CoronaActivity activity;
	private LuaState L;

	/** Loads the module and waits for its initialising step, so that no step of it runs later. */
	@Before
	public void setUp()
	{
		// The activity is built before require, because invoke reads the current Corona activity
		// at that moment.
		activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();
		L = new CoronaRuntime().getLuaState();
		lua("fortumo = require 'plugin.fortumo'; events = {}\n"
				+ "function listener(event) events[#events + 1] = event end\n"
				+ "req = {}; fortumo.setService(req, 'service-1', 'secret-1'); fortumo.setProductName(req, 'gold')");
		// Right after require no payment receiver exists yet: invoke leaves registering to its
		// delayed initialising thread, which the next line waits for.
		assertEquals(0L, paymentReceivers());
		assertTrue(Host.runUntil(() -> paymentReceivers() == 1));
	}

	/** Runs a chunk of Lua and returns its first result as a string, or null. */
	private String lua(String chunk)
	{
		L.load(chunk, "test");
		L.call(0, 1);
		String result = L.toString(-1);
		L.pop(1);
		return result;
	}

	private long paymentReceivers()
	{
		// Counts only PaymentBroadcastReceiver instances among the application's receivers, so
		// each loaded module instance adds exactly one.
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(wrapper -> wrapper.broadcastReceiver instanceof PaymentBroadcastReceiver).count();
	}

	private void pay()
	{
		// Opens the screen that the last makePayment asked for and finishes it at once, draining
		// the looper after each step.
		Host.finish(Host.openScreen(activity));
	}

	@Test
	public void requireLoadsTheModuleAndInitialisesASecondLater()
	{
		assertEquals("table function", lua("return type(fortumo) .. ' ' .. type(fortumo.findPayment)"));
		// A second Lua state loads a second module instance with its own receiver: the count stays
		// 1 until that instance's delayed step adds another.
		L = new CoronaRuntime().getLuaState();
		lua("require 'plugin.fortumo'");
		assertEquals(1L, paymentReceivers());
		assertTrue(Host.runUntil(() -> paymentReceivers() == 2));
	}

	@Test
	public void settersWriteTheRequestWithTheirKinds()
	{
		// setService writes its first value to serviceId and its second to appSecret, and
		// setType(req, 1) leaves consumable false.
		assertEquals("service-1 secret-1 Coins 0.99 EUR 2 3 1 false", lua("fortumo.setDisplayString(req, 'Coins')\n"
				+ "fortumo.setPriceAmount(req, '0.99'); fortumo.setPriceCurrency(req, 'EUR')\n"
				+ "fortumo.setCreditsMultiplier(req, 2); fortumo.setIcon(req, 3); fortumo.setType(req, 1)\n"
				+ "return table.concat({req.serviceId, req.appSecret, req.displayString, req.priceAmount, req.priceCurrency,"
				+ " req.creditsMultiplier, req.setIcon, req.type, tostring(req.consumable)}, ' ')"));
		// setConsumable(true) also rewrites type to 0.
		assertEquals("0 true", lua("fortumo.setConsumable(req, true); return req.type .. ' ' .. tostring(req.consumable)"));
		// Each pcall fails: a table where a string is wanted, a non-numeric string for the icon, a
		// number where a boolean is wanted, and setService with its second value missing. Because
		// the setConsumable call failed, type stays at 0.
		assertEquals("false false false false 0", lua("return tostring(pcall(fortumo.setPriceAmount, req, {})) .. ' '"
				+ " .. tostring(pcall(fortumo.setIcon, req, 'x')) .. ' ' .. tostring(pcall(fortumo.setConsumable, req, 1)) .. ' '"
				+ " .. tostring(pcall(fortumo.setService, req, 'id')) .. ' ' .. req.type"));
	}

	@Test
	public void makePaymentHoldsTheEventUntilTheScreenFinishes()
	{
		// The listener becomes the completion listener, and its event is held while the screen is
		// open.
		lua("fortumo.setPriceAmount(req, '0.99'); fortumo.makePayment(req, listener)");
		ActivityController<PaymentActivity> screen = Host.openScreen(activity);
		// The broadcast has been handled by the time openScreen returns, yet the event is still
		// held, so nothing has reached Lua.
		assertEquals("0", lua("return #events"));
		Host.finish(screen);
		// Finishing the screen releases the held event to the listener.
		assertTrue(Host.runUntil(() -> "1".equals(lua("return #events"))));
		// With no billing status set, the screen's payment comes back FAILED. Message id 1 is the
		// first stored payment, and the other fields come from req.
		assertEquals(PaymentActivity.FAILED + " 1 gold service-1 0.99", lua("local e = events[1]; return table.concat("
				+ "{e.billingStatus, e.messageId, e.productName, e.serviceId, e.priceAmount}, ' ')"));
		// Without a second argument the completion ref becomes -1, and no init listener exists, so
		// this payment adds no event.
		lua("fortumo.makePayment(req)");
		pay();
		assertEquals("1", lua("return #events"));
	}

	@Test
	public void eventOfAFinishedScreenIsForcedAndAMismatchIsDropped()
	{
		lua("fortumo.makePayment(req, listener)");
		// Unlike openScreen, this does not drain the looper between setup and finish, so the event
		// is handled only after the screen is gone; the test expects it to be delivered anyway.
		ActivityController<PaymentActivity> screen = Robolectric.buildActivity(PaymentActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		Host.finish(screen);
		assertTrue(Host.runUntil(() -> "1".equals(lua("return #events"))));

		lua("fortumo.makePayment(req, listener)");
		screen = Host.openScreen(activity);
		// Rewriting every stored payment's billing_status to BILLED makes the held event disagree
		// with the stored payment, so finishing the screen drops it and the count stays 1.
		ContentValues billed = new ContentValues();
		billed.put("billing_status", PaymentActivity.BILLED);
		db store = db.a(activity);
		store.a().update("payments", billed, null, null);
		store.b();
		Host.finish(screen);
		assertEquals("1", lua("return #events"));
	}

	@Test
	public void nonConsumablePaymentNeedsAProductName()
	{
		// This fresh request has no product name and is marked non-consumable. makePayment's
		// IllegalArgumentException surfaces as a Lua error, whose message is matched with the
		// hyphen escaped as %-.
		assertEquals("false true", lua("local r = {}; fortumo.setService(r, 'service-1', 'secret-1'); fortumo.setConsumable(r, false)\n"
				+ "local ok, message = pcall(fortumo.makePayment, r, listener)\n"
				+ "return tostring(ok) .. ' ' .. tostring(message:find('non%-consumable') ~= nil)"));
		// The product-name check runs before startActivityForResult, so no screen was asked for.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void statusListenerTakesUnclaimedEventsUntilNoListenerIsLeft()
	{
		// With no completion listener, both events go to the status listener set by init.
		lua("fortumo.init(listener); fortumo.makePayment(req)");
		pay();
		lua("fortumo.makePayment(req)");
		pay();
		assertEquals("2", lua("return #events"));
		// Two makePayment calls still leave one receiver, since initialize registers only when
		// none is present.
		assertEquals(1L, paymentReceivers());

		// init(nil) clears the status listener. Once this event finds no listener, the receiver is
		// unregistered, and the next makePayment registers it again.
		lua("fortumo.init(nil); fortumo.makePayment(req)");
		pay();
		assertEquals(0L, paymentReceivers());
		lua("fortumo.makePayment(req)");
		assertEquals(1L, paymentReceivers());
	}

	@Test
	public void findServiceAnswersWhetherTheServiceHasPayments()
	{
		// Before any payment, the first answer is NOT_FOUND; after one payment, the second answer
		// is FOUND.
		lua("fortumo.findService('service-1', 'secret-1', listener)");
		assertTrue(Host.runUntil(() -> "1".equals(lua("return #events"))));
		lua("fortumo.makePayment(req)");
		pay();
		lua("fortumo.findService('service-1', 'secret-1', listener)");
		assertTrue(Host.runUntil(() -> "2".equals(lua("return #events"))));
		assertEquals(ey.NOT_FOUND + " " + ey.FOUND + " service-1",
				lua("return events[1].status .. ' ' .. events[2].status .. ' ' .. events[2].serviceId"));
	}

	@Test
	public void findPaymentHistoryListsTheServicesPayments()
	{
		lua("fortumo.makePayment(req)");
		pay();
		lua("fortumo.setPriceAmount(req, '2.50'); fortumo.makePayment(req)");
		pay();
		// The history lists both payments in the order they were made, with message ids 1 and 2,
		// each carrying the price set before it was paid.
		lua("fortumo.findPaymentHistory('service-1', 'secret-1', listener)");
		assertTrue(Host.runUntil(() -> "1".equals(lua("return #events"))));
		assertEquals("service-1 2 1 2 2.50", lua("local e = events[1]; return table.concat({e.serviceId, #e.payments,"
				+ " e.payments[1].messageId, e.payments[2].messageId, e.payments[2].priceAmount}, ' ')"));
	}

	@Test
	public void findPaymentAnswersTheNonConsumableStatus()
	{
		// The screen's next payment is made BILLED, so the stored gold payment is found, while
		// silver was never paid and comes back FAILED.
		PaymentActivity.setNextBillingStatus(PaymentActivity.BILLED);
		lua("fortumo.makePayment(req)");
		pay();
		lua("fortumo.findPayment('service-1', 'secret-1', 'gold', listener)");
		assertTrue(Host.runUntil(() -> "1".equals(lua("return #events"))));
		lua("fortumo.findPayment('service-1', 'secret-1', 'silver', listener)");
		assertTrue(Host.runUntil(() -> "2".equals(lua("return #events"))));
		// priceCurrency reads nil because req never set one, and null fields are left out of the
		// event table.
		assertEquals(PaymentActivity.BILLED + " gold service-1 nil " + PaymentActivity.FAILED, lua("local e = events[1]; return "
				+ "table.concat({e.billingStatus, e.productName, e.serviceId, tostring(e.priceCurrency), events[2].billingStatus}, ' ')"));
	}
}
