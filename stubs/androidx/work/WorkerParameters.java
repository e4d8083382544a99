/*
 * Stand-in for WorkManager's WorkerParameters: only the input data that a Worker reads.
 */
package androidx.work;

public final class WorkerParameters {
    private final Data mInputData;

    public WorkerParameters(Data inputData) {
        mInputData = inputData;
    }

    public Data getInputData() {
        return mInputData;
    }
}
