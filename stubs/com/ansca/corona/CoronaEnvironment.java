// Stand-in for the Corona host's environment: hands plug-ins the activity the host runs.
package com.ansca.corona;

public final class CoronaEnvironment
{
	static CoronaActivity activity;

	public static CoronaActivity getCoronaActivity() { return activity; }
}
