// Stand-in for Google Play services' task listener (see Task.java).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
