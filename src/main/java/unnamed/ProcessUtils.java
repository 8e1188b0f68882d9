/*
 * Wraps Process: isFinished checks for exit without blocking, because exitValue throws while the
 * process runs; destroy ignores null.
 */
package unnamed;

public class ProcessUtils {
    public static boolean isFinished(Process process) {
        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    public static void destroy(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
