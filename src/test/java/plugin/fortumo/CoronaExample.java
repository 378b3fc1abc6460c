/*
 * Runs a Lua script the way the Corona host would. The activity is built first, then the script is
 * loaded and called on a fresh runtime's state. The looper and each payment screen it starts are
 * then driven until two seconds pass with nothing happening.
 */
package plugin.fortumo;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;
import com.naef.jnlua.LuaState;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Corona host's part: runs the Lua script named by -Dscript (default examples/main.lua). */
@RunWith(RobolectricTestRunner.class)
public class CoronaExample
{
	@Test
	public void run() throws Exception
	{
		String script = System.getProperty("script", "examples/main.lua");
		CoronaActivity activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();
		LuaState L = new CoronaRuntime().getLuaState();
		L.load(new String(Files.readAllBytes(Paths.get(script)), "UTF-8"), script);
		L.call(0, 0);
		Host.runUntilQuiet(activity, 2000);
	}
}
