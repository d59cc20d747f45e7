// Stands in for the phone's part: binding a MediaBrowserServiceCompat. A phone creates the service when an app binds
// to it and hands the app the binder from the service's onBind; Robolectric only hands a bindService caller a binder
// registered beforehand. Call bindMediaBrowserService before the main looper runs the app's
// MediaBrowserCompat.connect() (connect() only posts the bind), then let the looper run, e.g.
// HostClock.runUntil { browser.isConnected }.
package it.mediaset.testing

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.IInterface
import androidx.media.MediaBrowserServiceCompat
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * This only prepares the bind. The bind is delivered, and onBind runs, when the main looper next
 * runs.
 */
object HostServices {
    /** Creates the service (onCreate) and makes a bind to it (MediaBrowserCompat.connect()) reach its onBind. */
    @JvmStatic
    fun <T : Service> bindMediaBrowserService(serviceClass: Class<T>): ServiceController<T> {
        val app = RuntimeEnvironment.getApplication()
        val component = ComponentName(app, serviceClass)
        // Robolectric matches a bind by this intent, so its action and component have to be the
        // ones the browser's bind uses.
        val intent = Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(component) // as MediaBrowser binds
        // buildService only constructs the service, and none of its lifecycle runs before
        // create().
        val controller = Robolectric.buildService(serviceClass, intent)
        // asks onBind only when the bind is delivered: create() below already runs the main looper
        val binder = object : Binder() {
            // Being lazy, the service is asked for its binder once, and only after create(). The
            // !! fails the bind if onBind returns null.
            val service by lazy { controller.get().onBind(intent)!! }
            // Only queryLocalInterface is forwarded, so a caller that turns this binder into an
            // interface gets the service's own local object.
            override fun queryLocalInterface(descriptor: String): IInterface? = service.queryLocalInterface(descriptor)
        }
        // The wrapper is registered before create(), so a bind delivered while create() runs the
        // looper already finds it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder)
        return controller.create()
    }
}
