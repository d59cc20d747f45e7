// Stands in for the phone's part: the system media session service (what MediaSessionManager's server does on a
// phone). Robolectric's own shadows keep a session's state and a controller's calls to themselves; with these two
// shadows the real MediaSession and MediaController talk, in-process, to one SessionRecord per session, so transport
// controls reach the session's MediaSession.Callback on its handler and metadata, playback state, queue, extras and
// events reach every registered MediaController.Callback. Give both through @Config(shadows = [...]) or
// robolectric.properties (shadows=it.mediaset.testing.HostMediaSessionManager,it.mediaset.testing.HostMediaController).
package it.mediaset.testing

import android.content.Intent
import android.content.pm.ParceledListSlice
import android.media.session.ISession
import android.media.session.ISessionCallback
import android.media.session.ISessionController
import android.media.session.ISessionControllerCallback
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.ParcelableListBinder
import android.os.Binder
import android.os.Bundle
import android.os.IInterface
import android.os.Process
import android.view.KeyEvent
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaSessionManager
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/** Gives every new MediaSession its own SessionRecord instead of Robolectric's inert binders. */
@Implements(MediaSessionManager::class)
class HostMediaSessionManager : ShadowMediaSessionManager() {
    /**
     * Each new session gets a fresh SessionRecord, so sessions never share state or listeners, and
     * the package name is always the application's.
     */
    @Implementation
    protected fun createSession(cbStub: MediaSession.CallbackStub, tag: String, sessionInfo: Bundle?): ISession =
        SessionRecord(cbStub, RuntimeEnvironment.getApplication().packageName, tag).session
}

/** No fake state: the real MediaController runs and calls the SessionRecord behind its token. */
@Implements(MediaController::class)
class HostMediaController

/** The session's binder (ISession, used by MediaSession) and its controller binder (ISessionController, in the token). */
private class SessionRecord(val callback: ISessionCallback, val packageName: String, val tag: String) {
    /**
     * Holds the last value per setter name without its "set" prefix, e.g. setPlaybackState stores
     * under PlaybackState. The controller's getters read the same keys.
     */
    private val state = HashMap<String, Any?>()
    /**
     * This is a copy-on-write list, so a callback can unregister while publish or sendEvent is
     * iterating without a ConcurrentModificationException.
     */
    private val listeners = CopyOnWriteArrayList<ISessionControllerCallback>()
    /**
     * The controller side receives the whole Method, because its getters need the return type for
     * their defaults. The session side only needs the name.
     */
    val controller: ISessionController = proxy { m, a -> fromController(m, a) }
    val session: ISession = proxy { m, a -> fromSession(m.name, a) }

    // MediaSession -> host: keep what it sets ("setMetadata" -> state["Metadata"]) and tell the controllers
    private fun fromSession(name: String, a: Array<Any?>): Any? = when (name) {
        "getController" -> controller
        "getBinderForSetQueue" -> ParcelableListBinder(MediaSession.QueueItem::class.java) { publish("Queue", ParceledListSlice(it)) }
        "resetQueue" -> publish("Queue", null)
        "sendEvent" -> listeners.forEach { it.onEvent(a[0] as String, a[1] as Bundle?) }
        "destroySession" -> { listeners.forEach { it.onSessionDestroyed() }; listeners.clear() }
        else -> if (name.startsWith("set")) publish(name.removePrefix("set"), a[0]) else null
    }

    /**
     * Stores the value before notifying, so a controller that registers later can still read the
     * value through its getter.
     */
    private fun publish(key: String, value: Any?) {
        state[key] = value
        // Finds the callback by name, e.g. the key Metadata leads to onMetadataChanged. A key with
        // no matching callback is only stored.
        val changed = ISessionControllerCallback::class.java.methods.firstOrNull { it.name == "on${key}Changed" } ?: return
        // The value is passed as it is, so it has to be the single argument type that this
        // callback takes.
        listeners.forEach { changed.invoke(it, value) }
    }

    // MediaController -> host: answer the getters from the state, hand the commands to the session's callback stub
    // ("play(pkg)" -> "onPlay(pkg, pid, uid)"), which posts them to the MediaSession.Callback's handler
    private fun fromController(m: Method, a: Array<Any?>): Any? {
        // The calls below are answered directly. registerCallback takes the package name first,
        // which is why the listener is a[1], and getFlags widens the stored Int to the long the
        // interface returns.
        when (m.name) {
            "registerCallback" -> return listeners.add(a[1] as ISessionControllerCallback)
            "unregisterCallback" -> return listeners.remove(a[0])
            "getPackageName" -> return packageName
            "getTag" -> return tag
            "getFlags" -> return (state["Flags"] as Int? ?: 0).toLong()
            "sendMediaButton" -> return true.also { callback.onMediaButtonFromController(a[0] as String, Process.myPid(),
                Process.myUid(), Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, a[1] as KeyEvent)) }
        }
        // Any other getter reads the stored state, e.g. getPlaybackState reads
        // state["PlaybackState"]. An unset key gives null for object types and the zero value for
        // primitives.
        if (m.name.startsWith("get")) return state[m.name.removePrefix("get")] ?: defaultOf(m.returnType)
        // Maps a controller command to its ISessionCallback name. The three commands whose names
        // differ are listed here, and every other command gets an "on" prefix, e.g. pause becomes
        // onPause.
        val target = when (m.name) {
            "skipToQueueItem" -> "onSkipToTrack"
            "sendCustomAction" -> "onCustomAction"
            "sendCommand" -> "onCommand"
            else -> "on" + m.name.replaceFirstChar { it.uppercaseChar() }
        }
        // Matches on the name and on two more parameters than the call has, which leaves room for
        // the pid and uid inserted after the package name. A command with no matching method does
        // nothing.
        ISessionCallback::class.java.methods.firstOrNull { it.name == target && it.parameterCount == a.size + 2 }
            ?.invoke(callback, a[0], Process.myPid(), Process.myUid(), *a.copyOfRange(1, a.size))
        // A command returns the default of its return type, such as false for a boolean.
        return defaultOf(m.returnType)
    }

    /**
     * A one-element primitive array holds that type's zero value, e.g. 0L for long or false for
     * boolean. Void and object types give null.
     */
    private fun defaultOf(type: Class<*>): Any? =
        if (type.isPrimitive && type != Void.TYPE) java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0) else null

    /** An in-process binder interface: a local Binder that hands itself out, everything else to [handle]. */
    private inline fun <reified T : IInterface> proxy(crossinline handle: (Method, Array<Any?>) -> Any?): T {
        // Each proxy has one Binder of its own, so asBinder always returns the same object.
        val binder = Binder()
        // The Object methods are answered here so that a proxy equals only itself and prints with
        // the session's tag. args is null for calls with no arguments.
        val proxy = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { self, m, args ->
            when (m.name) {
                "asBinder" -> binder
                "equals" -> self === args[0]
                "hashCode" -> System.identityHashCode(self)
                "toString" -> "host ${T::class.java.simpleName} $tag"
                else -> handle(m, args ?: emptyArray())
            }
        } as T
        // With the interface attached, queryLocalInterface on this binder returns the proxy
        // itself. Code that turns the binder back into its interface therefore gets this object
        // rather than a stub.
        binder.attachInterface(proxy, T::class.java.name)
        return proxy
    }
}
