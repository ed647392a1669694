/*
 * Callback that LiveData.setValue invokes with the newly stored value.
 */
package com.bravalio.platform.android.chatsystemlite.utils.livedata;

public interface Observer<T> {
    void onChanged(T t);
}
