package plugin.fortumo;

final class ServiceRefRunnable implements Runnable
{
	final ServiceRefListener owner;
	final int status;
	final String name;
	
	ServiceRefRunnable(ServiceRefListener owner, int status, String name)
	{
		this.owner = owner;
		this.status = status;
		this.name = name;
	}
	
	/**
	 * Lua state may only be touched by a task sent through the dispatcher.
	 */
	public final void run()
	{
		ServiceRefTask task = new ServiceRefTask(this);
		owner.dispatcher.send(task);
	}
}
