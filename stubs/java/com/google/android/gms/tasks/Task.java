// Stand-in for Google Play services' Task (used by the Firebase stand-ins): an already finished
// task that hands its result to each listener.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Runs inline; not posted to main thread.
        listener.onComplete(this);
        return this;
    }
}
