/*
 * Stand-in for WorkManager's Worker, which no registry reachable here serves. It holds only what
 * IconSwitchWorker and its host use; there is no scheduler, the host calls doWork().
 */
package androidx.work;

import android.content.Context;

public abstract class Worker {
    private final Context mAppContext;
    private final WorkerParameters mWorkerParams;

    public Worker(Context context, WorkerParameters workerParams) {
        mAppContext = context.getApplicationContext();
        mWorkerParams = workerParams;
    }

    public final Context getApplicationContext() {
        return mAppContext;
    }

    public final Data getInputData() {
        return mWorkerParams.getInputData();
    }

    public abstract Result doWork();

    public static final class Result {
        private static final Result SUCCESS = new Result("Success");
        private static final Result FAILURE = new Result("Failure");

        private final String mName;

        private Result(String name) {
            mName = name;
        }

        public static Result success() {
            return SUCCESS;
        }

        public static Result failure() {
            return FAILURE;
        }

        @Override
        public String toString() {
            return mName;
        }
    }
}
