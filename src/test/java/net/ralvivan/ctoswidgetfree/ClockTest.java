/*
 * Robolectric tests for the Clock widget provider. Each test places widgets through the shadow
 * AppWidgetManager, which runs the provider's update, then inspects the drawn clock image or the
 * alarms recorded by the shadow AlarmManager. setUp sends a half-full sticky battery broadcast
 * before any widget exists, so the drawn battery bar has a known length. Several tests clear the
 * image first, so a non-null drawable afterwards proves that a redraw happened.
 */
package net.ralvivan.ctoswidgetfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateUtils;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockTest {

    private Context context;
    private ShadowAppWidgetManager widgets;
    private ShadowAlarmManager alarms;

    //A device always holds a sticky battery broadcast; Robolectric has none
    private void sendBattery(int level, int scale) {
        // Sticky, so the broadcast is still there when the widget reads the battery state later.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale));
    }

    private ImageView image(int widgetId) {
        return widgets.getViewFor(widgetId).findViewById(R.id.clockimage);
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Half of the scale, so a placed widget draws its battery bar half full.
        sendBattery(50, 100);
    }

    @Test
    public void placedWidgetShowsClockWithBatteryBar() {
        int id = widgets.createWidget(Clock.class, R.layout.ctosclock);
        Bitmap clock = ((BitmapDrawable) image(id).getDrawable()).getBitmap();
        assertEquals(900, clock.getWidth());
        // Sample pixel taken beyond the bar's reach, used as the background colour.
        int background = clock.getPixel(250, 158);
        // At medium density the bar starts at x 66 and is 232 pixels wide when full
        assertNotEquals(background, clock.getPixel(100, 158));
        assertEquals(background, clock.getPixel(190, 158));
    }

    @Test
    public void updateArmsNextMinuteAndTickRedrawsAll() throws Exception {
        int[] ids = widgets.createWidgets(Clock.class, R.layout.ctosclock, 2);
        // getNextScheduledAlarm removes the alarm from the shadow's list, so a later peek only
        // sees alarms scheduled after this point.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        long now = System.currentTimeMillis();
        // The trigger falls within the first second of a minute.
        assertTrue(alarm.getTriggerAtMs() % DateUtils.MINUTE_IN_MILLIS < 1000);
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + DateUtils.MINUTE_IN_MILLIS);
        // An interval of 0 means a one-shot alarm at the runner's SDK level.
        assertEquals(0, alarm.getIntervalMs());

        image(ids[0]).setImageDrawable(null);
        image(ids[1]).setImageDrawable(null);
        // A time tick delivered straight to onReceive neither redraws the cleared images nor arms
        // a new alarm.
        new Clock().onReceive(context, new Intent(Intent.ACTION_TIME_TICK));
        assertNull(image(ids[0]).getDrawable());
        assertNull(alarms.peekNextScheduledAlarm());

        // Firing the alarm's PendingIntent only queues the broadcast, so the main looper must idle
        // before both widgets are redrawn and the next alarm is armed.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(image(ids[0]).getDrawable());
        assertNotNull(image(ids[1]).getDrawable());
        assertNotNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void sizeChangeRedraws() {
        int id = widgets.createWidget(Clock.class, R.layout.ctosclock);
        image(id).setImageDrawable(null);
        // The shadow passes the options change to the provider, which must set the image again.
        AppWidgetManager.getInstance(context).updateAppWidgetOptions(id, new Bundle());
        assertNotNull(image(id).getDrawable());
    }

    @Test
    public void disablingCancelsTheAlarm() {
        widgets.createWidget(Clock.class, R.layout.ctosclock);
        // The alarm armed when the widget was placed is gone after the disable broadcast.
        new Clock().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void batteryLevelIsDividedByScale() {
        sendBattery(150, 200);
        // 150 out of a scale of 200 gives 75 percent.
        assertEquals(75, Clock.BatteryStatus(context));
    }

    /**
     * Fakes SDK_INT around a single setAlarm call and restores it in finally, so later tests see
     * the real level, then returns the interval of the alarm that call scheduled.
     */
    private long alarmIntervalOn(int version) {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", version);
        try {
            new Clock().setAlarm(context);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        return alarms.getNextScheduledAlarm().getIntervalMs();
    }

    @Test
    public void onlyVersionsWithoutExactAlarmsRepeat() {
        //Repeating alarms are inexact from KitKat on, so 4.4 to 5.0 need an exact one too
        assertEquals(DateUtils.MINUTE_IN_MILLIS, alarmIntervalOn(Build.VERSION_CODES.JELLY_BEAN_MR2));
        assertEquals(0, alarmIntervalOn(Build.VERSION_CODES.KITKAT));
    }
}
