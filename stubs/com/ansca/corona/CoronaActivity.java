// Stand-in for the Corona host's activity: the one the host's Lua script runs in.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

public class CoronaActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		CoronaEnvironment.activity = this;
	}
}
