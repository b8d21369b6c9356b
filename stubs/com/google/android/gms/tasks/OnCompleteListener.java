// Stand-in for Google Play services Tasks (not served in this registry): only what this project calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
