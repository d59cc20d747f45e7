// Stands in for the phone's part: time passing. Robolectric's clock stands still and its main looper runs only when
// told; ExoPlayer's playback thread waits on that clock while its loader threads read in real time. runUntil moves the
// fake clock on in small steps (running the main looper; the other loopers then run the messages that fell due) and
// sleeps a little real time between steps, until the condition holds or a bound is hit.
package it.mediaset.testing

import android.os.Looper
import android.os.SystemClock
import org.robolectric.Shadows.shadowOf
import java.time.Duration

object HostClock {
    /** Runs the loopers until [condition] is true; fails after [maxFakeMs] of fake time or [maxRealMs] of real time. */
    @JvmStatic
    @JvmOverloads
    fun runUntil(maxFakeMs: Long = 60_000, maxRealMs: Long = 20_000, stepMs: Long = 10, condition: () -> Boolean) {
        // Both bounds start at this call: with fake uptime at 5_000 and maxFakeMs 60_000, the wait
        // fails once uptime reaches 65_000.
        val fakeEnd = SystemClock.uptimeMillis() + maxFakeMs
        val realEnd = System.nanoTime() + maxRealMs * 1_000_000
        val main = shadowOf(Looper.getMainLooper())
        // Runs whatever is already due before the first check, so a condition met by pending
        // messages ends the wait without moving the clock.
        main.idle()
        while (!condition()) {
            check(SystemClock.uptimeMillis() < fakeEnd && System.nanoTime() < realEnd) {
                "condition not met after ${maxFakeMs}ms fake time / ${maxRealMs}ms real time"
            }
            // Each step moves fake time by stepMs, so 60 s of fake time in 10 ms steps is at most
            // 6000 steps.
            main.idleFor(Duration.ofMillis(stepMs))
            // Gives the real-time threads a moment to deliver before the condition is checked
            // again.
            Thread.sleep(1)
        }
    }
}
