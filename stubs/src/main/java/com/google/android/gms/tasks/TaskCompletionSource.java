// Stand-in for com.google.android.gms.tasks.TaskCompletionSource (Play services): the side that
// ends a Task; the Firebase stand-ins use it to complete the tasks they hand out.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {

    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(Exception e) {
        task.complete(null, e);
    }
}
