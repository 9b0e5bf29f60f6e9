package net.ralvivan.ctoswidgetfree;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

//Widget Class for creating the custom clock
public class Clock extends AppWidgetProvider {
    public static String ACTION_CLOCK_TICK = "net.ralvivan.ctoswidgetfree.CLOCKINTENT";

    //Override onReceive to check intent and initialize Clock widget
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        final String action = intent.getAction();
        // Only the tick broadcast triggers a redraw here; standard widget actions are handled by
        // super.onReceive above.
        if (ACTION_CLOCK_TICK.equals(action)) {

            int appid[] = getAppID(context);
            onUpdate(context, AppWidgetManager.getInstance(context), appid);
        }
    }

    //Get AppWidgetManager Instance Id
    public int[] getAppID(Context context) {

        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int appid[] = appWidgetManager.getAppWidgetIds(thisAppWidget);
        return appid;
    }

    //Create custom intent
    private PendingIntent createClockTickIntent(Context context) {

        Intent intent = new Intent(ACTION_CLOCK_TICK);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent every time, which
        // lets onDisabled cancel the alarm by rebuilding it here.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent .FLAG_UPDATE_CURRENT);
        return pendingIntent;

    }

    //Initialize alarm manager to handle clock every minute
    @SuppressLint("NewApi")
    public void setAlarm(Context context) {

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        //Initialize calendar systems to align the clock
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat sd = new SimpleDateFormat("ss");
        // Advances to the next whole minute, e.g. at 10:15:42 this adds 18 seconds to fire at
        // 10:16:00; at second 00 it adds a full 60 rather than firing now.
        calendar.add(Calendar.SECOND,60 - Integer.parseInt(sd.format(new Date())));


        //Initialize alarm manager for compatibility with versions before KitKat, which lack setExact
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Repeats every minute from the aligned start, so on these versions each onUpdate
            // re-registers the same PendingIntent and replaces the earlier schedule.
            alarm.setRepeating(
                    AlarmManager.RTC, calendar.getTimeInMillis(),
                    DateUtils.MINUTE_IN_MILLIS,
                    createClockTickIntent(context));

        } else {
            // setExact fires once, so the next onUpdate call (triggered by this alarm's broadcast)
            // must reschedule it; removing the setAlarm call in onUpdate would stop the clock
            // after one tick.
            alarm.setExact(
                    AlarmManager.RTC,
                    calendar.getTimeInMillis(),
                    createClockTickIntent(context));

        }


    }

    //Override onUpdate to update Appwidgetids and create alarm
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Scheduling comes before drawing so every update, including alarm-driven ones, arms the
        // next tick.
        setAlarm(context);
        for (int i = 0; i < appWidgetIds.length; i++) {

            int awID = appWidgetIds[i];

            DrawCanvas(context, appWidgetManager, awID);
        }
    }

    //Draw Canvas and use Remoteviews to draw new formatted clock
    public void DrawCanvas(Context context, AppWidgetManager appWidgetManager, int awID) {


        //Correct Coordinates by pixel density

        int centercircle = 0;

        int maxx = 0;
        int maxy = 0;
        int highx = 0;
        int highy = 0;

        int batbarx = 0;
        int batbary = 0;
        int calbarx = 0;
        int calbary = 0;


        int density = context.getResources().getDisplayMetrics().densityDpi;

        // Low and medium densities shift every offset by the same amounts; other densities keep
        // zero offsets and draw at the base coordinates.
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                centercircle = centercircle - 21;
                maxx = maxx - 426;
                maxy = maxy - 200;
                highy = highy - 25;

                batbary = batbary - 8;
                batbarx = batbarx + 332;
                calbarx = calbarx - 328;
                calbary = calbary - 30;
                break;


            case DisplayMetrics.DENSITY_MEDIUM:
                centercircle = centercircle - 21;
                maxx = maxx - 426;
                maxy = maxy - 200;
                highy = highy - 25;

                batbary = batbary - 8;
                batbarx = batbarx + 332;
                calbarx = calbarx - 328;
                calbary = calbary - 30;
                break;

            default:
                break;
        }


        //Load bitmap
        InputStream is = context.getResources().openRawResource(R.drawable.clock);
        Bitmap loadedBitmap = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            // The bitmap is already decoded, so a failed close loses nothing
        }

        // The decoded bitmap is immutable, so a mutable ARGB_8888 copy is needed before a Canvas
        // can draw on it.
        Bitmap bmp = loadedBitmap.copy(Bitmap.Config.ARGB_8888, true);

        Canvas c = new Canvas(bmp);


        //Initialize calendar systems for the time text
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH'H':mm'M'");
        Date now = calendar.getTime();
        String strTime = timeFormat.format(now);

        Typeface plain = Typeface.createFromAsset(context.getAssets(), "Helvetica.otf");

        Paint black = new Paint();
        black.setStyle(Paint.Style.FILL);
        black.setTypeface(Typeface.create(plain, Typeface.NORMAL));
        black.setColor(Color.BLACK);
        // At low or medium density centercircle is -21, giving 18 instead of 39.
        black.setTextSize(39 + centercircle);

        Paint white = new Paint();
        white.setStyle(Paint.Style.FILL);
        white.setTypeface(Typeface.create(plain, Typeface.NORMAL));
        white.setColor(Color.WHITE);
        white.setTextSize(35 + centercircle);
        white.setAlpha(225);


        //Draw time to canvas
        c.drawText(" " + strTime, maxx + 723, maxy + 343, black);


        //Try to get and set battery status
        int batLevel = BatteryStatus(context);
        Paint bar = new Paint();


            bar.setColor(0xFF158D9E);


        bar.setAlpha((180));
        float batcal = (float) batLevel / 100;
        // Bar width scales with battery level, e.g. 50% at default density gives 0.5 * 560 = 280
        // pixels.
        float maxbat = batcal * (calbarx + 560);

        // The right edge is the left edge plus the scaled width, so at 0% the rectangle has zero
        // width.
        Rect rectbar = new Rect(maxx + 160 + batbarx, maxy + 358 + batbary,

                (int) maxbat + 160 + maxx + batbarx, maxy + 397 + calbary);
        c.drawText(" " + batLevel + "%", maxx + 730 + highx, maxy + 388 + highy, white);



        c.drawRect(rectbar, bar);






        //Update appwidget and remoteviews

        RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.ctosclock);
        v.setImageViewBitmap(R.id.clockimage, bmp);
        appWidgetManager.updateAppWidget(awID, v);

    }

    //BatteryStatus returns the Battery percentage for logging in the clock face
    public static int BatteryStatus(Context context) {

        //Get status of battery using Cross-Version methods
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver returns the sticky battery intent without registering anything, so
        // nothing needs unregistering.
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter);


        //Get battery percentage
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Level is normalized by scale because scale need not be 100, e.g. level 150 of scale 200
        // gives 75.
        int batteryPct = (int) (((float) level / scale) * 100.0f);
        return batteryPct;


    }

    //onAppWidgetOptionsChanged override logs the new minimum size and redraws the widget
    @Override
    @SuppressLint("NewApi")
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        // The minimum size is only logged; the redraw below uses the same fixed bitmap whatever
        // the new size.
        double width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        double height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        Log.d("Dimen", "Width: " + width + "\n Height: " + height);

        DrawCanvas(context, appWidgetManager, appWidgetId);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    //onEnabled Override handles background events on first instance of clock widget.
    @Override
    public void onEnabled(Context context) {

        super.onEnabled(context);

        setAlarm(context);

    }

    //onDisabled override guarantees the removal of the alarm manager intent on deletion of
    // all instances of widget.
    @Override
    public void onDisabled(Context context) {

        Log.d("Disable Widget", "Widget Provider disabled. Turning off timer");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancels by matching an equal PendingIntent, which works because createClockTickIntent
        // always builds the same action and request code.
        alarmManager.cancel(createClockTickIntent(context));
    }

}
