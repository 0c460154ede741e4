package com.albedor.dogryapp.utills

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

/**
 * The work runs on io and every callback arrives on the main thread.
 */
fun <T> Observable<T>.applySchedulers(): Observable<T> =
        subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

operator fun CompositeDisposable.plusAssign(disposable: Disposable) {
    add(disposable)
}

/**
 * Names that mean the same moment are interchangeable:
 * - onStart, onSubscribed, onRequest run on subscribe;
 * - loading, onProgressChange, onSubscribe get true on subscribe and false once the stream
 *   completes or fails;
 * - onNext, onSuccess, success (also the trailing lambda) get every item;
 * - onError, error get the failure; with neither, it goes to RxJavaPlugins like a plain subscribe;
 * - onComplete runs on completion only;
 * - onCompleted, onFinish, finally run after completion or failure, not on dispose.
 */
fun <T> Observable<T>.smartSubscribe(
        onStart: (() -> Unit)? = null,
        onError: ((Throwable) -> Unit)? = null,
        onSubscribe: ((Boolean) -> Unit)? = null,
        onSubscribed: (() -> Unit)? = null,
        onRequest: (() -> Unit)? = null,
        loading: ((Boolean) -> Unit)? = null,
        onProgressChange: ((Boolean) -> Unit)? = null,
        onNext: ((T) -> Unit)? = null,
        onSuccess: ((T) -> Unit)? = null,
        error: ((Throwable) -> Unit)? = null,
        onComplete: (() -> Unit)? = null,
        onCompleted: (() -> Unit)? = null,
        onFinish: (() -> Unit)? = null,
        finally: (() -> Unit)? = null,
        success: ((T) -> Unit)? = null
): Disposable {
    val progress = listOfNotNull(onSubscribe, loading, onProgressChange)
    val finished = {
        progress.forEach { it(false) }
        onCompleted?.invoke()
        onFinish?.invoke()
        finally?.invoke()
    }
    return doOnSubscribe {
        onStart?.invoke()
        onSubscribed?.invoke()
        onRequest?.invoke()
        progress.forEach { it(true) }
    }.subscribe(
            { item -> listOfNotNull(onNext, onSuccess, success).forEach { it(item) } },
            { e ->
                if (onError == null && error == null) RxJavaPlugins.onError(e)
                onError?.invoke(e)
                error?.invoke(e)
                finished()
            },
            {
                onComplete?.invoke()
                finished()
            })
}

/**
 * Subscribes and blocks the calling thread until the stream ends; the callbacks run on that
 * thread. Never call it on the main thread for a stream observed on the main thread.
 */
fun <T> Observable<T>.smartSubscribeBlocking(
        onError: ((Throwable) -> Unit)? = null,
        onComplete: (() -> Unit)? = null,
        onSuccess: ((T) -> Unit)? = null,
        onFinish: (() -> Unit)? = null
) {
    blockingSubscribe(
            { onSuccess?.invoke(it) },
            { e ->
                if (onError == null) RxJavaPlugins.onError(e) else onError(e)
                onFinish?.invoke()
            },
            {
                onComplete?.invoke()
                onFinish?.invoke()
            })
}
