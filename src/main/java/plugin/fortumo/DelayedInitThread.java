/*
 * Thread that waits one second, then runs LuaLoader.initialize on its loader; an interrupted sleep
 * still goes on to initialize.
 */
package plugin.fortumo;

final class DelayedInitThread extends Thread {
    private LuaLoader loader;
    
    DelayedInitThread(LuaLoader loader) {
        this.loader = loader;
    }
    
    @Override
    public final void run() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException exception) {
        }
        LuaLoader.initialize(this.loader);
    }
}
