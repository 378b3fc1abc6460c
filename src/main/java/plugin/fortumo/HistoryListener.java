/*
 * The listener passed to ey.a by S3ELoader.findPaymentHistory. It copies the service id, status
 * and payment list out of the result, then posts a HistoryCallback carrying them to the UI thread.
 */
package plugin.fortumo;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.List;

import mp.lib.ey;

final class HistoryListener implements ey.c
{
	final S3ELoader owner;
	final int requestId;
	
	HistoryListener(S3ELoader loader, int reqId){ owner = loader; requestId = reqId; }

	public final void a(ey.b response)
	{
		final String serviceId = response.a;
		final int status = response.b;
		final List payments = response.c;
		LoaderActivity.m_Activity.runOnUiThread(new HistoryCallback(this, serviceId, status, payments));
	}	
}
