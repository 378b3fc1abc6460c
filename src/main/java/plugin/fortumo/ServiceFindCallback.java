/*
 * Runs on the UI thread to report a find-service result to native code. It builds a
 * ServiceResponse with a null payment list, so its payment count reads as 0.
 */
package plugin.fortumo;

final class ServiceFindCallback implements Runnable
{
	private ServiceFindListener owner;
	private String serviceId;
	private int status;
	
	ServiceFindCallback(ServiceFindListener owner, String serviceId, int status)
	{
		this.owner = owner;
		this.serviceId = serviceId;
		this.status = status;
	}
	
	public final void run()
	{
		owner.owner.OnStatusChangeCallback(owner.owner.new ServiceResponse(serviceId, status, null), owner.requestId);
	}
}
