/*
 * Runs with the Lua runtime to deliver one payment event to Lua. A completion listener, when one
 * is registered, takes priority over the status listener. The completion listener is fetched from
 * the registry, then unreferenced and released, so it fires once. The status listener is only
 * fetched and stays registered for later events. Once neither ref is set, the loader is cleaned
 * up.
 */
package plugin.fortumo;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

final class LuaCompletionTask implements CoronaRuntimeTask
{
	private StatusDispatchTask event;

	LuaCompletionTask(StatusDispatchTask event) { this.event = event; }

	public final void executeUsing(CoronaRuntime runtime)
	{
		try
		{
			LuaState L = runtime.getLuaState();
			boolean isCall = false;
			if (this.event.loader.completionListenerRef != -1)
			{
				L.rawGet(LuaState.REGISTRYINDEX, this.event.loader.completionListenerRef);
				isCall = true;
				if (this.event.loader.completionListenerRef != -1)
				{
					L.unref(LuaState.REGISTRYINDEX, this.event.loader.completionListenerRef);
					LuaLoader.releaseCompletionListener(this.event.loader);
				}
			}
			else if (this.event.loader.statusListenerRef != -1)
			{
				L.rawGet(LuaState.REGISTRYINDEX, this.event.loader.statusListenerRef);
				isCall = true;
			}
			// This check runs after the release above, so delivering to the last completion
			// listener with no status listener left triggers cleanup, before the call below.
			if ((this.event.loader.completionListenerRef == -1) && (this.event.loader.statusListenerRef == -1))
				this.event.loader.cleanup();

			if (isCall)
			{
				LuaLoader.pushPaymentEvent(L, this.event.event.billingStatus, this.event.event.creditAmount, this.event.event.creditName,
						this.event.event.messageId, this.event.event.paymentCode, this.event.event.priceAmount,
						this.event.event.priceCurrency, this.event.event.productName, this.event.event.serviceId,
						this.event.event.userId);
				// Calls the fetched listener with the one argument pushed by pushPaymentEvent and
				// discards any results.
				L.call(1, 0);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
