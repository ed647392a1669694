/*
 * A minimal observable holder: setValue stores the value and synchronously calls every registered
 * observer, newest first, on the caller's thread, while setValueWithoutNotify only stores it.
 */
package com.bravalio.platform.android.gmchatnew.utils.livedata;

import java.util.ArrayList;

/**
 * 简单的可观察数据容器，setValue时从后往前通知所有观察者
 */
public class LiveData<T> {
    /**
     * Held as Object, so the second constructor accepts any type and getValue casts unchecked; a
     * wrong type fails only where a caller uses the result.
     */
    private Object mData;
    private ArrayList<Observer<? super T>> mObservers;

    public LiveData() {
        mObservers = new ArrayList<>();
    }

    public LiveData(Object data) {
        mObservers = new ArrayList<>();
        mData = data;
    }

    private void notifyChanged() {
        for (int i = mObservers.size() - 1; i >= 0; i --) {
            mObservers.get(i).onChanged((T) mData);
        }
    }

    public void clear() {
        mObservers.clear();
    }

    public T getValue() {
        return (T) mData;
    }

    public void observe(Observer<? super T> observer) {
        mObservers.add(observer);
    }

    public void setValue(T data) {
        mData = data;
        notifyChanged();
    }

    public void setValueWithoutNotify(T data) {
        mData = data;
    }
}
