package com.vallezo.android.sdk.extension

import android.util.Log
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.disposables.Disposable

/**
 * Like [Observable.concatMap], but items failing [checker] map to nothing.
 */
fun <T : Any, R : Any> Observable<T>.concatMapIf(
    checker: (T) -> Boolean,
    mapper: (T) -> ObservableSource<out R>
): Observable<R> = concatMap { if (checker(it)) mapper(it) else Observable.empty() }

/**
 * Like [Observable.flatMap], but items failing [checker] map to nothing.
 */
fun <T : Any, R : Any> Observable<T>.flatMapIf(
    checker: (T) -> Boolean,
    mapper: (T) -> ObservableSource<out R>
): Observable<R> = flatMap { if (checker(it)) mapper(it) else Observable.empty() }

/**
 * Subscribes ignoring items; an error is logged and swallowed.
 */
fun <T : Any> Observable<T>.subscribeWithDefault(): Disposable =
    subscribe({}, { Log.e("Rx", "subscribeWithDefault", it) })
