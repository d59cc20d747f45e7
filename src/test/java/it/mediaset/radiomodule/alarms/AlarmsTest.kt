/*
 * Exercises alarms and programme alerts through the platform's alarm path. Each test schedules
 * through the app, finds the entries on the shadow AlarmManager, then fires them and drains the
 * main looper so the receivers run. Joda time is frozen with at() to pick the weekday and hour the
 * receivers see, and realClock() restores it after each test. Playback outcomes are read from the
 * app's player-state and metadata observables, which are subscribed to before any alarm fires.
 */
package it.mediaset.radiomodule.alarms

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.session.PlaybackStateCompat
import org.robolectric.RuntimeEnvironment
import it.mediaset.radiomodule.api.Radio
import it.mediaset.radiomodule.service.MediaPlaybackService
import it.mediaset.testing.HostClock
import it.mediaset.testing.HostCodecs
import it.mediaset.testing.HostServices
import it.mediaset.virginradio.application.VirginRadioApplication
import org.joda.time.DateTimeUtils
import org.joda.time.LocalDateTime
import org.joda.time.LocalTime
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import it.mediaset.virginradio.StartTest
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import java.util.Calendar

/**
 * Alarms (sveglie), their boot re-arm and the programme alerts, driven as the platform drives them: the alarms the app
 * sets on AlarmManager are fired (their PendingIntents sent) and the receivers run on the main looper.
 */
@RunWith(RobolectricTestRunner::class)
class AlarmsTest {
    /**
     * The server is started once for the whole class and serves every call the app makes during
     * these tests.
     */
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StartTest.startServer()
        @AfterClass @JvmStatic fun stopServer() = StartTest.stopServer()
    }

    /**
     * Resolved on first use, so each test reads the application Robolectric created for it.
     */
    private val app by lazy { RuntimeEnvironment.getApplication() as VirginRadioApplication }
    /**
     * Shadows of the system services, so tests can read the scheduled alarms and the posted
     * notifications.
     */
    private val alarmManager by lazy { shadowOf(app.getSystemService(AlarmManager::class.java)) }
    private val notifications by lazy { shadowOf(app.getSystemService(NotificationManager::class.java)) }

    /** The phone always has the media service: the app connects to it at start. */
    @Before
    fun mediaService() {
        // Codecs are installed before the service is bound, so playback started by an alarm can
        // decode the stream.
        HostCodecs.install()
        HostServices.bindMediaBrowserService(MediaPlaybackService::class.java)
    }

    /**
     * Joda's fixed clock is process-wide, so without this reset a later test would keep reading
     * the frozen time.
     */
    @After
    fun realClock() = DateTimeUtils.setCurrentMillisSystem()

    /** Sets the time the app reads (Joda) to a fixed local date and time. */
    private fun at(day: Int, hour: Int, minute: Int) =
        DateTimeUtils.setCurrentMillisFixed(LocalDateTime(2024, 6, day, hour, minute).toDateTime().millis)

    /**
     * An entry belongs to an alarm when its operation equals the pending intent the app builds for
     * that alarm, so callers can use single() or isEmpty() to check how many are armed.
     */
    private fun scheduled(alarm: Alarm): List<ScheduledAlarm> =
        alarmManager.scheduledAlarms.filter { it.operation == app.pendindIntentForAlarmsReceiver(app, alarm) }

    /**
     * Sends the alarm's PendingIntent as the platform would at its trigger time.
     */
    private fun fire(scheduled: ScheduledAlarm) {
        alarmManager.fireAlarm(scheduled)
        // The broadcast is only queued by the fire, so the looper is drained before the caller
        // asserts on its effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the loopers for [ms] of fake time. */
    private fun runFor(ms: Long) {
        // The end is taken on the fake uptime clock, so the wait lasts as long in simulated time
        // however quickly the loopers run.
        val end = SystemClock.uptimeMillis() + ms
        HostClock.runUntil { SystemClock.uptimeMillis() >= end }
    }

    /**
     * The first channel of the server's web radio list; the !! calls make the test fail at once if
     * the list is absent.
     */
    private fun webRadio(): Radio = app.apiController.webradioList().blockingFirst().webradios!!.webradioChannel!!.first()

    /**
     * Seconds and milliseconds are zeroed so the trigger lands on a whole minute; the days default
     * to all seven, with index 0 as Monday.
     */
    private fun alarmAt(time: LocalTime, days: Array<Boolean> = Array(7) { true }, radio: Radio = webRadio()) =
        app.newAlarm().apply { this.time = time.withSecondOfMinute(0).withMillisOfSecond(0); enabledDays = days; this.radio = radio }

    @Test
    fun alarmPlaysItsRadioThroughTheMediaService() {
        // Both lists are filled by subscriptions made before the alarm fires, so every state and
        // media id the playback emits is recorded.
        val states = mutableListOf<Int>()
        val mediaIds = mutableListOf<String?>()
        app.observablePlayerState.subscribe { states.add(it.state) }
        app.observableCurrentMediaMetadata.subscribe { mediaIds.add(it.description.mediaId) }
        // Only Sunday (index 6) is enabled, and the fire happens on a Sunday, so the day check
        // lets it play; the time of day is irrelevant because the fire is forced.
        val alarm = alarmAt(LocalTime.now().plusMinutes(2), Array(7) { it == 6 })

        app.addOrEditAlarm(alarm)

        assertEquals(listOf(alarm.aid), app.alarms.get().map { it.aid })
        at(2, 7, 0) // a Sunday: index 6, Monday first
        // single() also checks that adding the alarm armed exactly one entry.
        fire(scheduled(alarm).single())
        // Waits until playing appears among the recorded states, not just the latest one, since
        // buffering comes first.
        HostClock.runUntil { PlaybackStateCompat.STATE_PLAYING in states }
        assertTrue(mediaIds.contains(alarm.radio!!.musicId.toString()))
    }

    @Test
    fun nextTriggerIsTheNextHourAndMinuteTodayOrTomorrow() {
        // With now at 10:15:40, the alarm is set for 10:17:00, 80 s ahead, which is still today.
        val alarm = alarmAt(LocalTime.now().plusMinutes(2))

        app.addOrEditAlarm(alarm)
        val today = scheduled(alarm).single()
        // Four minutes earlier gives 10:13:00, already past, so the next trigger moves to
        // tomorrow; the copy keeps the alarm's identity, so the edit replaces the entry rather
        // than adding one.
        val edited = alarm.copy(time = alarm.time.minusMinutes(4))
        app.addOrEditAlarm(edited)
        // Looked up by the original alarm: the edit must leave exactly one entry for it.
        val tomorrow = scheduled(alarm).single()

        for ((s, a) in listOf(today to alarm, tomorrow to edited)) {
            // The trigger is read back in the default time zone to compare its hour and minute
            // with the alarm's local time.
            val trigger = Calendar.getInstance().apply { timeInMillis = s.triggerAtMs }
            assertEquals(a.time.hourOfDay, trigger.get(Calendar.HOUR_OF_DAY))
            assertEquals(a.time.minuteOfHour, trigger.get(Calendar.MINUTE))
            // Both entries repeat daily, so the days filter must be applied by the receiver when
            // the alarm fires.
            assertEquals(AlarmManager.INTERVAL_DAY, s.intervalMs)
        }
        val now = System.currentTimeMillis()
        // Zeroing the seconds of now plus two minutes puts the trigger between 60 and 120 s ahead,
        // plus the few ms the test takes; 180 s is a generous upper bound.
        assertTrue(today.triggerAtMs - now in 60_000..180_000)
        // Tomorrow's trigger is one day minus 120 to 180 s ahead: in the example, 10:13:00 the
        // next day is one day minus 160 s.
        assertTrue(tomorrow.triggerAtMs - now in AlarmManager.INTERVAL_DAY - 180_000..AlarmManager.INTERVAL_DAY - 60_000)
        assertEquals(listOf(edited.time), app.alarms.get().map { it.time })

        // Removing by the edited copy must cancel the armed entry and empty the stored list.
        app.removeAlarm(edited)

        assertTrue(scheduled(alarm).isEmpty())
        assertTrue(app.alarms.get().isEmpty())
    }

    @Test
    fun alarmPlaysNothingOnADayNotEnabledOrWhenDisabled() {
        // Monday only, fired below on a Sunday.
        val mondayOnly = alarmAt(LocalTime(7, 0), Array(7) { it == 0 })
        // Shares the radio and the time but has a different id, so it gets its own scheduled
        // entry; it is stored with isEnabled false.
        val disabled = alarmAt(LocalTime(7, 0), radio = mondayOnly.radio!!).copy(aid = mondayOnly.aid + 1, isEnabled = false)
        app.addOrEditAlarm(mondayOnly)
        app.addOrEditAlarm(disabled)
        val states = mutableListOf<Int>()
        val played = mutableListOf<String>()
        app.observablePlayerState.subscribe { states.add(it.state) }
        app.observableCurrentMediaMetadata.subscribe { m -> m.description.mediaId?.let { played.add(it) } }

        at(2, 7, 0) // a Sunday: index 6, Monday first
        fire(scheduled(mondayOnly).single())
        fire(scheduled(disabled).single())
        // Five fake seconds give any playback the alarms might have started time to reach
        // buffering.
        runFor(5_000)

        assertTrue(played.isEmpty())
        // Only buffering and playing count as starting playback; other states the player may
        // report are allowed.
        assertTrue(states.none { it == PlaybackStateCompat.STATE_BUFFERING || it == PlaybackStateCompat.STATE_PLAYING })
    }

    @Test
    fun bootRearmsEveryAlarmAndTheAlertPoll() {
        // The second alarm takes id 1 so the two get distinct scheduled entries.
        val alarms = listOf(alarmAt(LocalTime(7, 0)), alarmAt(LocalTime(8, 30)).copy(aid = 1))
        alarms.forEach { app.addOrEditAlarm(it) }
        // Watching a programme arms the alert poll, which the boot must also restore.
        app.alertForProgram(null, "103", true)
        // Cancelling through the real service clears the shadow's list, leaving nothing armed, as
        // after a reboot.
        alarmManager.scheduledAlarms.forEach { app.getSystemService(AlarmManager::class.java)!!.cancel(it.operation!!) } // a reboot forgets them
        assertTrue(alarmManager.scheduledAlarms.isEmpty())

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // The boot receiver runs on the main looper and re-arms everything before idle() returns.
        shadowOf(Looper.getMainLooper()).idle()

        alarms.forEach { assertEquals(1, scheduled(it).size) }
        // The poll's 30 s repeat shows it was re-armed as well, not just the alarms.
        assertEquals(30_000L, poll().intervalMs)
    }

    /** Watches programme 103 (10:00-13:00 every day) and caches the week's schedule from the server, as the app does. */
    /** The alert poll as scheduled now (a repeating alarm is scheduled anew each time it fires). */
    private fun poll() = alarmManager.scheduledAlarms.single { it.operation == app.pendindIntentForAlertsReceiver(app) }

    private fun watchMattinaElettrica() {
        // Fetches the week's schedule from the server and caches it, so each poll can find the
        // programme on air without another call.
        app.updatePalinsesti(app.apiController.api.palinsesto(app.apiController.api_app).blockingFirst().palinsesto)
        app.alertForProgram(null, "103", true)
        // The one-argument call reads back whether programme 103 is watched.
        assertTrue(app.alertForProgram("103"))
        assertTrue(app.cachedPalinsesto.isSet)
        // Watching is enough to arm the poll; no other call is needed.
        assertEquals(30_000L, poll().intervalMs)
    }

    @Test
    fun pollTellsWhenAWatchedProgrammeStarts() {
        watchMattinaElettrica()

        // 3 June 2024 is a Monday. The first poll records the programme on air, which is not the
        // watched one, so nothing is posted.
        at(3, 9, 59) // Monday, Sveglia Rock on air
        fire(poll())
        assertTrue(notifications.allNotifications.isEmpty())
        // At 10:01 the programme on air changes to 103, which is watched, so this poll posts the
        // alert.
        at(3, 10, 1)
        fire(poll())

        // single() also proves the first poll posted nothing that was then replaced.
        val posted = notifications.allNotifications.single()
        assertEquals("Sta per cominciare Mattina Elettrica", shadowOf(posted).contentText)
        assertEquals("Virgin Radio", shadowOf(posted).contentTitle)
    }

    @Test
    fun pollAlertsOnlyOnAChangeToAWatchedProgramme() {
        watchMattinaElettrica()

        // With no earlier poll, there is no change to compare against, so nothing is posted even
        // though 103 is on air.
        at(3, 10, 1) // the first poll only notes the programme on air
        fire(poll())
        // The programme is unchanged from the previous poll, so again nothing is posted.
        at(3, 10, 30) // the same programme goes on
        fire(poll())
        // A change does happen here, but to an unwatched programme, so still nothing is posted.
        at(3, 13, 1) // Pranzo Distorto: nobody watches it
        fire(poll())

        assertFalse(notifications.allNotifications.any())
    }
}
