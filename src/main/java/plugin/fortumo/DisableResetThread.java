/*
 * Waits one second on its own thread, then clears the owner's disabled flag so makePayment accepts
 * payments again.
 */
package plugin.fortumo;

final class DisableResetThread extends Thread
{
	private S3ELoader owner;

	DisableResetThread(S3ELoader loader){ owner = loader; }

	public final void run()
	{
		try { Thread.sleep(1000L); } catch (InterruptedException ex) {}
		owner.disabled = false;
	}
}
