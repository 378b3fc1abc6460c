// Stand-in for the Corona host's dispatcher: runs tasks with the runtime on the host's main looper,
// the thread its Lua script runs on.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher
{
	private final CoronaRuntime runtime;

	public CoronaRuntimeTaskDispatcher(LuaState L) { runtime = new CoronaRuntime(L); }

	public void send(final CoronaRuntimeTask task)
	{
		new Handler(Looper.getMainLooper()).post(() -> task.executeUsing(runtime));
	}
}
