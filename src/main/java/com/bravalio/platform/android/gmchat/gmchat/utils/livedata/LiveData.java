/*
 * Holds one value and a list of observers, calling every observer synchronously on each setValue,
 * even when the value is unchanged.
 */
package com.bravalio.platform.android.gmchat.gmchat.utils.livedata;

import java.util.ArrayList;

public class LiveData<T> {
    private Object mData;
    private ArrayList<Observer<? super T>> mObservers = new ArrayList<>();

    public LiveData(){}

    public LiveData(Object object){
        mData = object;
    }

    private void notifyChanged(){
        // Walks backwards, so the most recently added observer is notified first.
        for (int i=mObservers.size() - 1;i >= 0;i--){
            mObservers.get(i).onChanged((T)mData);
        }
    }

    public void observe(Observer<? super T> observer){
        mObservers.add(observer);
    }

    public void setValue(T data){
        mData = data;
        notifyChanged();
    }

    public void clear(){
        mObservers.clear();
    }

    public T getValue(){
        return (T)mData;
    }
}
