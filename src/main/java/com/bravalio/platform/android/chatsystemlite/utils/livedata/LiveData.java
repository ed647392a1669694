/*
 * Holds one value of type T and a list of observers. setValue stores the value and passes it to
 * every registered observer, setValueWithoutNotify only stores it, and clear removes the observers
 * but keeps the value.
 */
package com.bravalio.platform.android.chatsystemlite.utils.livedata;

import java.util.ArrayList;

public class LiveData<T> {
    private Object mData = null;
    private ArrayList<Observer<? super T>> mObservers = new ArrayList<>();

    public LiveData() {
    }

    public LiveData(Object mData) {
        this.mData = mData;
    }

    public void clear() {
        mObservers.clear();
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        return (T) mData;
    }

    public void observe(Observer<? super T> observer) {
        mObservers.add(observer);
    }

    public void setValue(T value) {
        mData = value;
        notifyChanged();
    }

    public void setValueWithoutNotify(T value) {
        mData = value;
    }

    @SuppressWarnings("unchecked")
    private void notifyChanged() {
        // Walks the list from the newest observer to the oldest.
        for (int i=mObservers.size()-1;i>=0;i--)
            mObservers.get(i).onChanged((T) mData);
    }
}
