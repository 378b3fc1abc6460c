/*
 * UI-thread hop for PaymentStatusThread: wraps itself in a StatusCallback and sends it through the
 * thread's dispatcher to the Corona runtime.
 */
package plugin.fortumo;

final class StatusRunnable implements Runnable {
    final PaymentStatusThread thread;
    final int status;
    
    StatusRunnable(PaymentStatusThread thread, int status) {
        this.thread = thread;
        this.status = status;
    }
    
    @Override
    public final void run() {
        StatusCallback callback = new StatusCallback(this);
        this.thread.dispatcher.send(callback);
    }
}
