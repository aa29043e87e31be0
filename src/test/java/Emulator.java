/**
 * Starts the MIDlet in MicroEmulator's headless host, as the start does, once a JVM: each test
 * class runs in a JVM of its own (pom.xml). A test that works on nodes holds Board.lock, as the
 * game loop and the paint do, so the loop does not run between its steps.
 */
final class Emulator {
    static simcitysocieties midlet;

    interface Condition {
        boolean holds();
    }

    static boolean waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            Thread.sleep(50);
        }
        return condition.holds();
    }

    static synchronized simcitysocieties start() throws InterruptedException {
        if (midlet != null) {
            return midlet;
        }
        System.setProperty("java.awt.headless", "true");
        Thread host = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                        "--resizableDevice", "240", "320", "simcitysocieties"});
            }
        });
        host.setDaemon(true);
        host.start();
        if (!waitFor(new Condition() {
            public boolean holds() {
                return Board.renderer != null && Board.renderer.ready;
            }
        })) {
            throw new IllegalStateException("the MIDlet did not paint");
        }
        midlet = (simcitysocieties) org.microemu.MIDletBridge.getCurrentMIDlet();
        return midlet;
    }
}
