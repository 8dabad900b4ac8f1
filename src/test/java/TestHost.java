import javax.microedition.midlet.MIDlet;

/**
 * Starts MicroEmulator's headless device, the host the game runs in, once per test JVM, so that
 * Display, Canvas and Image work in tests. Call start() before any Canvas or Image is made.
 */
public class TestHost extends MIDlet {

    private static final Object lock = new Object();
    private static boolean started;

    public static void start() throws InterruptedException {
        synchronized (lock) {
            if (!started) {
                org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "TestHost"});
                while (!started) {
                    lock.wait(10000);
                }
            }
        }
    }

    protected void startApp() {
        synchronized (lock) {
            started = true;
            lock.notifyAll();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
