// Stand-in for Play services' Task: an already completed Task, holding a result or a failure.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {
	private final TResult result;
	private final Exception failure;

	private Task(TResult result, Exception failure) {
		this.result = result;
		this.failure = failure;
	}

	public static <T> Task<T> forResult(T result) { return new Task<>(result, null); }

	public static <T> Task<T> forException(Exception failure) { return new Task<>(null, failure); }

	public <X extends Throwable> TResult getResult(Class<X> failureType) throws X {
		if (failure == null) return result;
		if (failureType.isInstance(failure)) throw failureType.cast(failure);
		throw new IllegalStateException(failure);
	}

	/** The task is complete already, so the listener runs at once. */
	public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
		listener.onComplete(this);
		return this;
	}
}
