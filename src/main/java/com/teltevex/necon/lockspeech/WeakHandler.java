package com.teltevex.necon.lockspeech;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A handler that holds its owner weakly, so queued messages do not keep a closed screen alive;
 * messages that come after the owner is gone are dropped.
 */
public abstract class WeakHandler<T> extends Handler {
	private final WeakReference<T> mOwner;

	public WeakHandler(T owner) {
		mOwner = new WeakReference<T>(owner);
	}

	@Override
	public void handleMessage(Message msg) {
		T owner = mOwner.get();
		if (owner != null)
			weakHandleMessage(owner, msg);
	}

	protected abstract void weakHandleMessage(T owner, Message msg);
}
