/*
 * Base for screens that load data when they start: onStart subscribes to the observable from the
 * subclass's loadFunction, hands each item to loadedFunction on the main thread, and moves the
 * layout's LoadingProgressScreen between loading, data and error states. The subscription lives in
 * onStartSubscriptions, so onStop cancels it, and the screen's retry runs the load again with the
 * spinner.
 */
package it.mediaset.virginradio.fragments

import android.view.View
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import it.froggy.android.virginradio.R
import it.mediaset.virginradio.view.LoadingProgressScreen

abstract class LoadingFragment: BaseFragment() {
    /********** FIELDS **********/
    private val progressLoadingScreen: LoadingProgressScreen?
        // Looked up in the current view on each use, so a recreated view gets its own screen.
        get() = view?.findViewById<LoadingProgressScreen>(R.id.loadingProgressScreen)

    /********** LIFECYCLE **********/

    override fun onStart() {
        super.onStart()
        // Must come after super.onStart, which installs the fresh onStartSubscriptions that this
        // load is added to.
        loadData(true)
    }

    /********** PROTECTED **********/

    protected fun loadDataNoProgress() {
        loadData(false)
    }

    protected fun showData() { progressLoadingScreen?.showData() }
    protected fun showError() { progressLoadingScreen?.showError("Errore nel caricamento") }
    protected fun showError(error: String) { progressLoadingScreen?.showError(error) }
    protected fun showLoading() { progressLoadingScreen?.showLoading() }

    /********** PRIVATE **********/

    private fun loadData(showProgress: Boolean) {
        if(showProgress) progressLoadingScreen?.showLoading()
        // The listener is set on every load, and each retry adds another subscription to the same
        // container.
        progressLoadingScreen?.onRetryListener = {
            loadData(true)
        }

        onStartSubscriptions.add(loadFunction()?.invoke()!!
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                loadedFunction()?.invoke(it)
                showData()
            }, {
                it.printStackTrace()
                showError()
            })
        )
    }

    /********** ABSTRACT **********/

    abstract fun loadedFunction(): Function1<Any, Unit>?
    abstract fun loadFunction(): Function0<Observable<*>>?
}
