/*
 * Wraps License.sync as a Runnable so a thread can run it.
 */
package app.license;

public final class LicenseSyncTask implements Runnable {
    public LicenseSyncTask() {}

    @Override
    public void run() {
        License.sync();
    }
}
