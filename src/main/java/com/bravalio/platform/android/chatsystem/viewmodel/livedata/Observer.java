/*
 * Callback that LiveData invokes with the current value after each setValue.
 */
package com.bravalio.platform.android.chatsystem.viewmodel.livedata;

public interface Observer<T> {
    void onChanged(T data);
}
