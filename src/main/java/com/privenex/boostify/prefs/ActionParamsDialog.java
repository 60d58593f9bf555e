/*
 * Keeps a set of dismiss listeners without duplicates and forwards a dialog's dismiss to each of
 * them. The copy-on-write list lets notify iterate over a snapshot without locking while other
 * threads add or remove listeners.
 */
package com.privenex.boostify.prefs;

import android.content.DialogInterface;

import java.util.concurrent.CopyOnWriteArrayList;

public class ActionParamsDialog {

    private CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();

    public synchronized void clearListeners() {
        mListeners.clear();
    }

    public synchronized int count(){
        return mListeners.size();
    }

    public synchronized void addListener(Listener listener) {
        // The contains check and the add run under the same lock, so one listener is never
        // registered twice.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void notifyOnDismissListenerListeners(DialogInterface dlg) {
        for (Listener listener : mListeners)
            listener.onDismiss(dlg);
    }

    public static class Listener{
        public void onDismiss(DialogInterface dlg){}

    }

}
