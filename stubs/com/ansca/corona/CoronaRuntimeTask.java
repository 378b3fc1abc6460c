// Stand-in for the Corona host's task that runs on the Lua thread.
package com.ansca.corona;

public interface CoronaRuntimeTask
{
	void executeUsing(CoronaRuntime runtime);
}
