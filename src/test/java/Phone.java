/*
 * Launches the MIDlet through Headless once per JVM, guarded by a static flag under the class
 * lock, so that every test class shares one running game. waitFor polls a condition every 5 ms and
 * fails the test once 5 seconds have passed.
 */
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts KungFuCombat once in this JVM as MicroEmulator's Headless runs it, and reaches it the
 * way the phone does.
 */
final class Phone {
    private static boolean started;

    static synchronized GameCanvas start() {
        if (!started) {
            started = true;
            // With the system class loader, the MIDlet's classes are the ones the tests load, so
            // KungFuCombat.gameCanvas read here is the game's own field.
            Headless.main(new String[] {"--usesystemclassloader", "KungFuCombat"});
            waitFor(() -> KungFuCombat.gameCanvas != null);
        }
        // Later calls return the current field, which is null after the exit command.
        return KungFuCombat.gameCanvas;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
