/* Stand-in for Fabric's AsyncTask: the platform AsyncTask (work off the main thread, results on it, and the static
 * execute(Runnable) the splash screen uses). */
package io.fabric.sdk.android.services.concurrency;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
