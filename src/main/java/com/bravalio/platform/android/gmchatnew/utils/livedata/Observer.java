package com.bravalio.platform.android.gmchatnew.utils.livedata;

/**
 * The chat's observer type, the same as the in-game chat's. LiveData calls onChanged with each new
 * value.
 */
public interface Observer<T> extends com.bravalio.platform.android.chatsystemlite.utils.livedata.Observer<T> {
}
