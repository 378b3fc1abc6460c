// Stand-in for the payment library (a billing service): the local SQLite store of payments.
package mp.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class db extends SQLiteOpenHelper
{
	private db(Context context) { super(context, "mp_payments.db", null, 1); }

	public static db a(Context context) { return new db(context); }

	@Override
	public void onCreate(SQLiteDatabase database)
	{
		database.execSQL("CREATE TABLE payments (message_id INTEGER PRIMARY KEY AUTOINCREMENT, billing_status INTEGER,"
				+ " service_id TEXT, product_name TEXT, price_amount TEXT, price_currency TEXT, credit_amount TEXT, credit_name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {}

	public SQLiteDatabase a() { return getWritableDatabase(); }

	public void b() { close(); }
}
