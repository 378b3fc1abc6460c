/*
 * Decides whether a payment event goes to Lua now or waits. While a completion listener is
 * registered and force is false, the event is parked in loader.pendingEvent, replacing any earlier
 * one. Otherwise the parked slot is cleared and a LuaCompletionTask is sent through the
 * dispatcher.
 */
package plugin.fortumo;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;

final class StatusDispatchTask implements Runnable
{
	private CoronaRuntimeTaskDispatcher dispatcher;
	private boolean force;
	final LuaLoader.PaymentEvent event;
	final LuaLoader loader;

	StatusDispatchTask(LuaLoader loader, boolean force, LuaLoader.PaymentEvent event, CoronaRuntimeTaskDispatcher dispatcher)
	{
		this.loader = loader;
		this.force = force;
		this.event = event;
		this.dispatcher = dispatcher;
	}

	public final void run()
	{
		if ((this.loader.completionListenerRef != -1) && (!this.force))
		{
			this.loader.pendingEvent = this.event;
		}
		else
		{
			this.loader.pendingEvent = null;
			LuaCompletionTask task = new LuaCompletionTask(this);
			this.dispatcher.send(task);
		}
	}
}
