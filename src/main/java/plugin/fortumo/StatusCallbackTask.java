/*
 * Passes one stored payment response to the native OnStatusChangeCallback, always with request id
 * 0, unlike the lookup callbacks, which pass their caller's id.
 */
package plugin.fortumo;

final class StatusCallbackTask implements Runnable
{
	private S3ELoader.PaymentResponseWrapper response;
	private PreferenceListener owner;

	StatusCallbackTask(PreferenceListener owner, S3ELoader.PaymentResponseWrapper response)
	{
		this.owner = owner;
		this.response = response;
	}

	public final void run()
	{
		owner.loader.OnStatusChangeCallback(this.response, 0);
	}
}
