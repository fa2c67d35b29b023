/*
 * Holds one value and pushes it to registered observers on every setValue, even when the value is
 * unchanged, calling the newest observer first. Observers are kept until clearObserve, and adding
 * the same one twice makes it fire twice.
 */
package com.bravalio.platform.android.chatsystem.viewmodel.livedata;

import java.util.ArrayList;

public class LiveData<T> {
    private Object mData;
    private ArrayList<Observer<? super T>> mObservers = new ArrayList<>();
    public LiveData() {
    }

    public LiveData(T initialValue) {
        mData = initialValue;
    }

    private void  notifyChanged() {
        for (int i = mObservers.size() - 1; i >=0; i --) {
            mObservers.get(i).onChanged((T) mData);
        }
    }

    public void observe(Observer<? super T> observer) {
        mObservers.add(observer);
    }

    public void setValue(T data) {
        mData = data;
        notifyChanged();
    }

    public T getValue() {
        return (T) mData;
    }

    public void clearObserve() {
        mObservers.clear();
    }
}
