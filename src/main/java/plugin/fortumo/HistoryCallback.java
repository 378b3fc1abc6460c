/*
 * Runs on the UI thread to hand a payment-history result to the native OnStatusChangeCallback. It
 * rebuilds the result as a ServiceResponse and tags it with the listener's request id.
 */
package plugin.fortumo;

import java.util.List;

final class HistoryCallback implements Runnable
{
	private HistoryListener owner;
	private String serviceId;
	private int status;
	private List payments;
	
	HistoryCallback(HistoryListener owner, String serviceId, int status, List payments)
	{
		this.owner = owner;
		this.serviceId = serviceId;
		this.status = status;
		this.payments = payments;
	}
	
	public final void run()
	{
		owner.owner.OnStatusChangeCallback(owner.owner.new ServiceResponse(serviceId, status, payments), owner.requestId);
	}
}
