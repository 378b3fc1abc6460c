// Stand-in for the payment library (a billing service): its prefs helper.
package mp.lib;

import android.content.SharedPreferences;

public final class en
{
	/** Writes the editor's changes at once. */
	public static void a(SharedPreferences.Editor editor) { editor.commit(); }
}
