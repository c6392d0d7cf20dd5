/*
 * Runs the first event of a burst at once, and runs a later event only if it is still the newest
 * once the timeout since the last send has passed. sendEvent stamps the event in DebounceState and
 * pushes it into the subject, and subscribe builds the chain that picks immediate or delayed
 * processing for each event. Which events still run is decided by reference identity with the
 * latest instance. resetIfLatest returns the state to idle once the newest event has gone through.
 */
package com.vallezo.android.sdk.rx

import android.os.SystemClock
import com.vallezo.android.sdk.extension.concatMapIf
import com.vallezo.android.sdk.extension.flatMapIf
import com.vallezo.android.sdk.extension.subscribeWithDefault
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

class RxFirstDebounceWithReset<T : Any> : Disposable {
    companion object {
        /**
         * Lower limit in milliseconds for remainingDelay, so an overdue event still passes through
         * the delay step.
         */
        private val defaultDelay = 1L
    }

    private val subject = PublishSubject.create<T>()
    private var subscription: Disposable? = null
    private val state = DebounceState<T>()

    private fun debounce(
        timeout: Long,
        unit: TimeUnit,
        processor: (T) -> Observable<*>
    ): Observable<RxFirstDebounceWithReset<T>> {
        return subject.concatMapIf(
            checker = { state.isLatest(it) },
            mapper = fun(it: T): Observable<RxFirstDebounceWithReset<T>> {
                // With nothing pending the event is processed at once, otherwise after the rest of the timeout
                val observable = when {
                    state.isIdle() -> processWithDelay(it, timeout, unit, processor)
                    else -> delayedProcess(it, timeout, unit, processor)
                }
                // A processor error becomes a normal emission, so one failing event does not end
                // the chain.
                return observable.map { this }.onErrorReturn { this }
            }
        ).map { this }
    }

    private fun delayedProcess(
        event: T,
        timeout: Long,
        unit: TimeUnit,
        processor: (T) -> Observable<*>
    ): Observable<Any> {
        state.markPending(event)
        // Example: with a 500 ms timeout and the latest event sent 200 ms ago, the wait is 300 ms;
        // if it was sent 600 ms ago, -100 is raised to 1 ms.
        val (delay, delayUnit) = state.remainingDelay(timeout, unit)
        return Observable.just(event)
            .delay(delay, delayUnit)
            .flatMapIf(
                checker = { state.isLatest(it) },
                mapper = { processor(it) }
            )
            .doOnNext { state.resetIfLatest(event) }
    }

    override fun dispose() {
        // Clearing the reference makes a second call do nothing.
        subscription?.also {
            it.dispose()
            subject.onComplete()
            subscription = null
        }
    }

    override fun isDisposed(): Boolean {
        // Reports true before subscribe has been called.
        return subscription?.isDisposed ?: true
    }

    fun sendEvent(event: T) {
        // Stamped before onNext, so the chain sees this instance as the latest when it arrives.
        state.recordEvent(event)
        subject.onNext(event)
    }

    fun subscribe(timeout: Long, unit: TimeUnit, processor: (T) -> Observable<*>) {
        subscription = debounce(timeout, unit, processor).subscribeWithDefault()
    }

    fun subscribeForUI(timeout: Long, unit: TimeUnit, onNext: (T) -> Unit) {
        subscribe(timeout, unit) { event ->
            Observable.just(event)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { onNext(it) }
        }
    }

    private fun processWithDelay(
        event: T,
        timeout: Long,
        unit: TimeUnit,
        processor: (T) -> Observable<*>
    ): Observable<out Any> {
        state.markPending(event)
        // The processor starts now; only its emissions, and with them the reset, are held back by
        // the full timeout.
        return processor(event).delay(timeout, unit).doOnNext { state.resetIfLatest(event) }
    }

    private class DebounceState<T : Any> {
        val latestEvent = AtomicReference<T?>()
        val pendingEvent = AtomicReference<T?>()
        var timestamp = AtomicLong()

        fun recordEvent(event: T) {
            latestEvent.set(event)
            timestamp.set(SystemClock.elapsedRealtime())
        }

        /**
         * Compares by reference, so an equal but distinct object counts as a new event.
         */
        fun isLatest(event: T): Boolean = event === latestEvent.get()

        fun markPending(event: T) {
            pendingEvent.set(event)
        }

        fun resetIfLatest(event: T) {
            // Clears only if no newer event has replaced this one, so a newer event keeps the
            // state pending.
            if (latestEvent.compareAndSet(event, null)) {
                pendingEvent.set(null)
                timestamp.set(0L)
            }
        }

        fun isIdle(): Boolean = pendingEvent.get() == null

        fun remainingDelay(timeout: Long, unit: TimeUnit): Pair<Long, TimeUnit> {
            val elapsed = SystemClock.elapsedRealtime() - timestamp.get()
            return (unit.toMillis(timeout) - elapsed.coerceAtLeast(0L))
                .coerceAtLeast(defaultDelay) to TimeUnit.MILLISECONDS
        }
    }
}
