package plugin.fortumo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mp.PaymentActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * What the hosts and Android do around the plug-in under Robolectric: run the main looper, start
 * and finish the payment screen that the plug-in asks for, and play the Marmalade host's native
 * OnStatusChangeCallback.
 */
final class Host
{
	/** Runs the main looper until done holds, for ten seconds at most. */
	static boolean runUntil(BooleanSupplier done)
	{
		// The ten-second cap ends a wait for a condition that never holds; callers assert the
		// returned value.
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline)
		{
			shadowOf(Looper.getMainLooper()).idle();
			sleep();
		}
		return done.getAsBoolean();
	}

	/** Runs the looper, and each screen the plug-in starts, until nothing has happened for quietMillis. */
	static void runUntilQuiet(Activity host, long quietMillis)
	{
		// The 60-second deadline ends the loop even when something keeps happening.
		long now = System.currentTimeMillis(), quietSince = now, deadline = now + 60000;
		while (now - quietSince < quietMillis && now < deadline)
		{
			// Checked before idle, since idle empties the queue.
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			// Every started screen is opened and finished at once, so each payment completes with
			// no user input.
			if (shadowOf(host).peekNextStartedActivity() != null)
			{
				finish(openScreen(host));
				busy = true;
			}
			if (busy)
				quietSince = System.currentTimeMillis();
			else
				sleep();
			now = System.currentTimeMillis();
		}
	}

	/** Starts the payment screen that the host activity was asked to start, and lets its broadcast arrive. */
	static ActivityController<PaymentActivity> openScreen(Activity host)
	{
		Intent intent = shadowOf(host).getNextStartedActivity();
		ActivityController<PaymentActivity> screen = Robolectric.buildActivity(PaymentActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	static void finish(ActivityController<PaymentActivity> screen)
	{
		screen.get().finish();
		screen.pause().stop().destroy();
		// Delivers what the screen posted while being finished and destroyed.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sleep()
	{
		try
		{
			Thread.sleep(20);
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag that sleep cleared.
			Thread.currentThread().interrupt();
		}
	}

	/** The Marmalade host's native side: records each OnStatusChangeCallback. */
	@Implements(S3ELoader.class)
	public static class NativeSide
	{
		/**
		 * Static, so it is shared across tests; S3ELoaderTest clears it in setUp.
		 */
		static final List<Object[]> callbacks = new ArrayList<>();

		@Implementation
		protected void OnStatusChangeCallback(Object response, int requestId)
		{
			callbacks.add(new Object[] { response, requestId });
		}
	}
}
