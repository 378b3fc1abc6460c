/*
 * The listener passed to ey.b by S3ELoader.findService. It copies the service id and status out of
 * the result and posts a ServiceFindCallback to the UI thread; the payment list is not passed on.
 */
package plugin.fortumo;

import com.ideaworks3d.marmalade.LoaderActivity;

import mp.lib.ey;

final class ServiceFindListener implements ey.c
{
	final S3ELoader owner;
	final int requestId;

	ServiceFindListener(S3ELoader loader, int reqId){ owner = loader; requestId = reqId; }

	public final void a(ey.b response)
	{
		final String serviceId = response.a;
		final int status = response.b;
		LoaderActivity.m_Activity.runOnUiThread(new ServiceFindCallback(this, serviceId, status));
	}
}
