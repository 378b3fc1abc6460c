/*
 * Holds a Lua listener registry ref and the runtime task dispatcher for one request. On a result,
 * it posts a ServiceRefRunnable carrying only the status and service id to the activity's UI
 * thread.
 */
package plugin.fortumo;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;

import mp.lib.ey;

final class ServiceRefListener implements ey.c
{
	final LuaLoader loader;
	final int listenerRef;
	final CoronaRuntimeTaskDispatcher dispatcher;
	
	ServiceRefListener(LuaLoader loader, int listenerRef, CoronaRuntimeTaskDispatcher dispatcher)
	{
		this.loader = loader;
		this.listenerRef = listenerRef;
		this.dispatcher = dispatcher;
	}

	public final void a(ey.b response)
	{
		final int status = response.b;
		final String serviceId = response.a;
		loader.activity.runOnUiThread(new ServiceRefRunnable(this, status, serviceId));
	}	
}
