// Stand-in for Google Play services Tasks (not served in this registry): only what this project calls.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
