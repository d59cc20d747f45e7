/*
 * Wraps the activity context with ViewPump and ties two Rx disposable containers to the lifecycle.
 * One is recreated in onCreate and disposed in onDestroy; the other is recreated in onStart and
 * disposed in onStop. Subclasses add subscriptions to the container whose span they should live
 * for.
 */
package it.mediaset.virginradio.activity.common

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.reactivex.disposables.CompositeDisposable
import it.mediaset.virginradio.application.VirginRadioApplication

open class BaseActivity: AppCompatActivity() {

    val app by lazy {
        application as VirginRadioApplication
    }

    /**
     * Assigning a new container disposes the old one first, so any subscriptions still held by it
     * are cancelled.
     */
    var onCreateSubscriptions: CompositeDisposable = CompositeDisposable()
        set(value) {
            field.dispose()
            field = value
        }

    var onStartSubscriptions: CompositeDisposable = CompositeDisposable()
        set(value) {
            field.dispose()
            field = value
        }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCreateSubscriptions = CompositeDisposable()
    }

    override fun onDestroy() {
        super.onDestroy()
        onCreateSubscriptions.dispose()
    }

    override fun onStart() {
        super.onStart()
        onStartSubscriptions = CompositeDisposable()
    }

    override fun onStop() {
        super.onStop()
        onStartSubscriptions.dispose()
    }

}
