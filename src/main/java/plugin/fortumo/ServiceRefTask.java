package plugin.fortumo;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

final class ServiceRefTask implements CoronaRuntimeTask
{
	private ServiceRefRunnable owner;
	
	ServiceRefTask(ServiceRefRunnable owner){ this.owner = owner; }

	public final void executeUsing(CoronaRuntime runtime)
	{
		try
		{
			LuaState L = runtime.getLuaState();
			// listenerRef holds a Lua registry ref to the callback, which is fetched and released so
			// it runs only once.
			if (owner.owner.listenerRef != -1)
			{
				L.rawGet(LuaState.REGISTRYINDEX, owner.owner.listenerRef);
				L.unref(LuaState.REGISTRYINDEX, owner.owner.listenerRef);
				LuaLoader.pushServiceEvent(L, owner.status, owner.serviceId, null);
				L.call(1, 0);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
