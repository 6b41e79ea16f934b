/*
 * Drives Notify through the alarm shadow. Init parses a spec string into daily repeating alarms,
 * firing an alarm makes its broadcast post the notification, and Clear and ClearAll cancel alarms
 * by id. A spec holds entries split by ';'. Each entry's fields (id, time written with '-', title,
 * content, and days joined by '-') are split by '+'.
 */
package com.zalvorix.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/** Daily notifications: Init schedules an alarm per entry, the alarm's broadcast posts the notification, Clear/ClearAll cancel. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The shadow lists the alarms still scheduled, so cancelled ones drop out of later reads.
     */
    private final ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));

    @Test
    public void alarmPostsTheNotificationOpeningTheLauncher() throws Exception {
        Notify.Init(activity, "id:1+time:00-00-00+title:T+content:C+day:0-1-2-3-4-5-6");
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // Midnight is always ahead, so the trigger lies after now and at most one day later.
        long wait = scheduled.get(0).getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(wait > 0 && wait <= 24 * 60 * 60 * 1000L);

        alarms.fireAlarm(scheduled.get(0));
        // The fired broadcast runs on the main looper, and idling it posts the notification under
        // id 1.
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("C", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com.pet.moyasdk.MainHunterActivity",
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theAlarmRepeatsEveryDay() {
        Notify.Init(activity, "id:1+time:20-00-00+title:T+content:C+day:0-1-2-3-4-5-6");
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).getIntervalMs());
    }

    @Test
    public void emptyStringsFromTheGameScheduleAndClearNothing() {
        // This empty string is equal to "" but is not the literal's instance. Init schedules
        // nothing for it.
        String empty = new String();
        Notify.Init(activity, empty);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        Notify.Init(activity, "id:1+time:08-00-00+title:A+content:a+day:1");
        Notify.Clear(activity, empty);
        // Clear with no ids keeps the one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void clearAndClearAllCancelTheAlarms() {
        Notify.Init(activity, "id:1+time:08-00-00+title:A+content:a+day:1;id:2+time:09-00-00+title:B+content:b+day:2;"
                + "id:3+time:10-00-00+title:C+content:c+day:3");
        assertEquals(3, alarms.getScheduledAlarms().size());

        // Ids to clear are joined by '+'.
        Notify.Clear(activity, "1+2");
        List<ShadowAlarmManager.ScheduledAlarm> left = alarms.getScheduledAlarms();
        assertEquals(1, left.size());
        // The alarm left belongs to id 3, whose request code is 10003.
        assertEquals(10003, shadowOf(left.get(0).operation).getRequestCode());

        Notify.ClearAll(activity);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
