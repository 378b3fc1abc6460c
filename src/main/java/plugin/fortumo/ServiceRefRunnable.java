/*
 * Runs on the UI thread only to hand a ServiceRefTask to the listener's dispatcher, which runs it
 * with the Lua runtime.
 */
package plugin.fortumo;

final class ServiceRefRunnable implements Runnable
{
	final ServiceRefListener owner;
	final int status;
	final String serviceId;
	
	ServiceRefRunnable(ServiceRefListener owner, int status, String serviceId)
	{
		this.owner = owner;
		this.status = status;
		this.serviceId = serviceId;
	}
	
	public final void run()
	{
		ServiceRefTask task = new ServiceRefTask(this);
		owner.dispatcher.send(task);
	}
}
