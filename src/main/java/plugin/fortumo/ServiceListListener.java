/*
 * Holds a Lua listener registry ref and the runtime task dispatcher for one request. When the
 * result arrives, it posts a PurchaseRunnable carrying the status, service id and payment list to
 * the activity's UI thread.
 */
package plugin.fortumo;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;

import java.util.List;

import mp.lib.ey;

final class ServiceListListener implements ey.c
{
	final LuaLoader loader;
	final int listenerRef;
	final CoronaRuntimeTaskDispatcher dispatcher;
	
	ServiceListListener(LuaLoader loader, int listenerRef, CoronaRuntimeTaskDispatcher dispatcher)
	{
		this.loader = loader;
		this.listenerRef = listenerRef;
		this.dispatcher = dispatcher;
	}
	
	public final void a(ey.b response)
	{
		final String serviceId = response.a;
		final int status = response.b;
		final List list = response.c;
		loader.activity.runOnUiThread(new PurchaseRunnable(this, status, serviceId, list));
	}
}
