/*
 * Schedules daily local notifications from a delimited string and shows them when the alarms fire.
 * Init cancels earlier alarms, parses each ";"-separated record of "+"-separated "key:value"
 * fields, stores the record in SharedPreferences named PREFS_NAME plus its id, and sets a daily
 * repeating wake-up alarm whose broadcast carries that id back to this receiver. onReceive reloads
 * the record and posts a notification only if today is in its day list, the clock is past its time
 * and before its end time, and now lies inside its optional section. Tapping opens the app's
 * launcher activity.
 */
package com.zalvorix.gamesdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 这里的定时唤醒只有 onReciver 方法，定时的时间到了便会发送指定的广播，在指定onReciver 方法中处理逻辑
 */

public class Notify extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {

        // The id extra is the only link to the stored record; getExtras() must not be null, so the
        // broadcast is expected to come from a PendingIntent built in Init.
        int id = intent.getExtras().getInt("id");
        // The preference file name joins prefix and id, so id 3 reads "DailyNotify3".
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME + id, Context.MODE_PRIVATE); //根据通知ID获取通知数据
        String day = prefs.getString("day","");
        String title = prefs.getString("title", "");
        String time = prefs.getString("time", "");
        String endTime = prefs.getString("endTime","");
        String content = prefs.getString("content", ""); //获得要 弹出的 消息内容
        String section = prefs.getString("section", "");

        Log.i("Unity", "收到推送 > "+title + "。"+content +"。"+ time + "。" + endTime +"。"+ section + "。"+day);

        // Empty content means no record was stored for this id, so nothing is shown.
        if(content==null||content.isEmpty()){return;}
        boolean isOpen = false;
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so after subtracting 1 the day
        // list uses 0 for Sunday through 6 for Saturday; "1-3-5" matches Monday, Wednesday and
        // Friday. Init's default "-1" never matches, so records without a day field are never
        // shown.
        int _day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        _day-=1;
        String[] days = day.split(Pattern.quote("-"));
        for (int i = 0;i<days.length;i++){
            if(days[i].equals(String.valueOf(_day))){
                isOpen = true;
                break;
            }
        }
        if(!isOpen){
            return;
        }


        // time must be "H-M-S", for example "20-30-0"; a missing part or non-number throws out of
        // onReceive before any notification is built.
        String[] _time = time.split(Pattern.quote("-"));
        int hour = Integer.parseInt(_time[0]);
        int minute = Integer.parseInt(_time[1]);
        int sec = Integer.parseInt(_time[2]);

        // Only hour, minute and second are replaced, so the target is today at that time with the
        // current milliseconds kept.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE,minute);
        c.set(Calendar.SECOND,sec);

        // The check uses the real clock rather than the alarm's trigger time, so a delivery that
        // arrives before today's start time is dropped.
        if(System.currentTimeMillis()<c.getTimeInMillis()){
            Log.i("Unity","推送时间还没到");
            return;
        }

        if(endTime!=null&&endTime!="")
        {
            String[] _endTime = endTime.split(Pattern.quote("-"));
            // The end time uses the same "H-M-S" form on the same day; time "8-0-0" with endTime
            // "22-0-0" allows delivery only between 08:00 and 22:00.
            int _hour = Integer.parseInt(_endTime[0]);
            int _minute = Integer.parseInt(_endTime[1]);
            int _sec = Integer.parseInt(_endTime[2]);

            Calendar cc = Calendar.getInstance();
            cc.set(Calendar.HOUR_OF_DAY, _hour);
            cc.set(Calendar.MINUTE,_minute);
            cc.set(Calendar.SECOND,_sec);

            if(System.currentTimeMillis()>cc.getTimeInMillis()){
                Log.i("Unity","推送时间已经过了");
                return;
            }
        }

        //区间获取

        if(section!=""&&section!=null){

            // section holds two epoch-millisecond bounds as "begin-end", both inclusive; with
            // "1000-2000" and now at 2500 the method returns without a notification.
            String[] _section = section.split(Pattern.quote("-"));
            long beg = Long.parseLong(_section[0]);
            long end = Long.parseLong(_section[1]);
            long now = System.currentTimeMillis();
            if(now<beg || now > end)
            {
                Log.i("Unity","推送不在时间区间");
                return;
            }
        }

        // The app icon is decoded once and used as both small and large icon on API 23 and up,
        // where Icon.createWithBitmap exists; older builds pass the resource id as the small icon.
        int iconResource = context.getApplicationContext().getApplicationInfo().icon;
        Resources res = context.getApplicationContext().getResources();
        Bitmap bm = BitmapFactory.decodeResource(res, iconResource);

        // Every notification uses request code 0 and the same launch intent, so they all share one
        // PendingIntent that opens the app.
        PendingIntent appIntent = PendingIntent.getActivity(context, 0, getApplicationIntent(context), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Posting under the record id makes the next delivery for that id replace the earlier
            // notification instead of stacking, and auto-cancel dismisses it on tap.
            final Notification.Builder builder = new Notification.Builder(context.getApplicationContext())
                    .setSmallIcon(Icon.createWithBitmap(bm))
                    .setLargeIcon(bm)
                    .setNumber(1);
            builder.setContentTitle(title);
            builder.setContentText(content);

            builder.setDefaults(Notification.DEFAULT_SOUND); //设置提示音
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setContentIntent(appIntent);
            builder.setAutoCancel(true);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
        } else {
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext())
                    .setSmallIcon(iconResource)
                    .setLargeIcon(bm)
                    .setNumber(1);

            builder.setContentTitle(title);
            builder.setContentText(content);

            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setContentIntent(appIntent);
            builder.setAutoCancel(true);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
        }
    }


        /**
         * Builds the launch intent by querying this package's launcher activities and targeting
         * the first result; if the package lookup fails it falls back to an intent for the
         * context's own class, and iterator.next() throws when no launcher activity exists.
         */
        private static Intent getApplicationIntent(Context context) {
        String packageName = "";

        PackageInfo packageinfo = null;
        try {
            packageName = context.getPackageName();
            packageinfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            Log.i("Unity", "packageinfo == null > " + packageName);
            return new Intent(context, context.getClass());
        }

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
        Iterator<ResolveInfo> iterator = resolveInfoList.iterator();
        ResolveInfo resolveinfo = iterator.next();
        if (resolveinfo != null) {
            String activityPackage = resolveinfo.activityInfo.packageName;
            String name = resolveinfo.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(activityPackage, name);
            intent.setComponent(cn);
            return intent;
        }
        return new Intent(context, context.getClass());
    }

    /**
     * ClearAll runs on the caller's thread, then parsing and scheduling run on the UI thread.
     * Example record: "id:1+time:20-0-0+day:1-2-3-4-5+title:Hi+content:Play". Any exception stops
     * the remaining records but keeps the alarms already set for earlier ones.
     */
    public static void Init(Activity activity,String content){

        ClearAll(activity);

        final String con =  content;
        final Activity act = activity;

        act.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // One Intent is reused for every record; each getBroadcast takes the extras as
                // they are at that call, so overwriting id for the next record does not change
                // alarms already set.
                final Intent intent= new Intent(act, Notify.class);
                try {

                    if(con==null||con.isEmpty()){
                        return;
                    }

                    String[] messages = con.split(Pattern.quote(";"));

                    for (String msgStr:messages){
                        // tag stays -1 when a record has no id field, which stores under
                        // "DailyNotify-1" and uses request code startTag-1.
                        int tag = -1;
                        String title = "";
                        String day = "-1";
                        String time = "";
                        String endTime = "";
                        String section = "";
                        String msg = "";
                        Calendar cal = Calendar.getInstance();
                        String[] fields = msgStr.split(Pattern.quote("+"));
                        for (String field:fields)
                        {
                            // Only the text between the first and second colon is kept, so a value
                            // containing ":" is cut short; a known key with no value throws on
                            // arr[1] and ends the parse.
                            String[] arr = field.split(Pattern.quote(":"));
                            switch (arr[0]) {
                                case "id":
                                    tag = Integer.parseInt(arr[1]);
                                    break;
                                case "time":
                                    time = arr[1];
                                    String[] times = arr[1].split(Pattern.quote("-"));
                                    int hour = Integer.parseInt(times[0]);
                                    int minute = Integer.parseInt(times[1]);
                                    int sec = Integer.parseInt(times[2]);
                                    cal.set(Calendar.HOUR_OF_DAY, hour);
                                    cal.set(Calendar.MINUTE, minute);
                                    cal.set(Calendar.SECOND, sec);
                                    cal.set(Calendar.MILLISECOND, 0);
                                    break;
                                case "endTime":
                                    endTime = arr[1];
                                    break;
                                case "title":
                                    title = arr[1];
                                    break;
                                case "content":
                                    msg = arr[1];
                                    break;
                                case "day":
                                    day = arr[1];
                                    break;
                                case "section":
                                    section = arr[1];
                                    break;
                                default:
                                    Log.i("Unity","类型错误"+arr[0]);
                                    break;
                            }
                        }
                        //今天的时间已过则从明天开始
                        if(cal.getTimeInMillis()<System.currentTimeMillis()){
                            cal.add(Calendar.DAY_OF_YEAR,1);
                        }

                        SharedPreferences settings = act.getSharedPreferences(PREFS_NAME+tag, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // endTime and section are written only when longer than one character;
                        // otherwise values left in that preference file by an earlier Init stay
                        // and are still applied by onReceive.
                        if(endTime.length()>1){
                            editor.putString("endTime", endTime);
                        }
                        if(section.length()>1){
                            editor.putString("section", section);
                        }
                        editor.putString("day", day);
                        editor.putString("title", title);
                        editor.putString("time", time);
                        editor.putString("content", msg);
                        // commit writes synchronously, so the record is stored before the alarm
                        // that reads it is set.
                        editor.commit();
                        intent.putExtra("id", tag);
                        // Request code startTag+tag keeps one alarm per id; FLAG_UPDATE_CURRENT
                        // replaces the extras of an existing PendingIntent for the same id.
                        PendingIntent pIntent = PendingIntent.getBroadcast(act, startTag+tag, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager alarmMgr = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
                        // All three branches below make the same call, a wake-up alarm at cal
                        // repeating every 24 hours, so the version checks do not change behaviour.
                        final long RUN_ALARM_TIME_RTC = AlarmManager.INTERVAL_DAY;
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)?RUN_ALARM_TIME_RTC:AlarmManager.INTERVAL_DAY, pIntent);
                        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)?RUN_ALARM_TIME_RTC:AlarmManager.INTERVAL_DAY, pIntent);
                        }else{
                            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)?RUN_ALARM_TIME_RTC:AlarmManager.INTERVAL_DAY, pIntent);
                        }
                        //设置全天重复唤醒
                    }
                }
                catch (Exception e)
                {
                    // Only the whole input string is logged, not the exception.
                    Log.i("Unity","解析推送失败"+con);
                }
            }
        });
    }
    /**
     * Cancels alarms for "+"-separated ids, so "3+7" targets request codes 10003 and 10007;
     * PendingIntent matching ignores extras, so the id extra does not affect which alarm is
     * cancelled, and stored preferences are left in place.
     */
    public static void Clear(Context context,String content){
        Intent intent = new Intent(context, Notify.class);
        if(content!=null && !content.isEmpty()){
            String[] arr = content.split(Pattern.quote("+"));
            for (int i = 0;i<arr.length;++i){
                int id = Integer.parseInt(arr[i]);
                intent.putExtra("id", startTag+id);
                PendingIntent pIntent = PendingIntent.getBroadcast(context, startTag+id, intent, 0);
                if(pIntent!=null){
                    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmMgr.cancel(pIntent);
                }
            }
        }
    }
    /**
     * Cancels request codes startTag through startTag+131, covering Init ids 0 to 131; alarms for
     * other ids survive, and preferences are not removed.
     */
    public static void ClearAll(Context context){
        Intent intent = new Intent(context, Notify.class);
        for (int i = 0; i<132; ++i){
            intent.putExtra("id", startTag+i);
            PendingIntent pIntent = PendingIntent.getBroadcast(context, startTag+i, intent, 0);
            if(pIntent!=null){
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmMgr.cancel(pIntent);
            }
        }
    }

    /**
     * getIdentifier returns 0 when no resource matches name and type, and that case is logged
     * before returning it.
     */
    public int getResID(Context context, String resName, String resType) {
        String pkgName = context.getPackageName();

        int resID = context.getResources().getIdentifier(
                resName,
                resType,
                pkgName);

        if (resID <= 0) {
            Log.i("unity", "找不到资源" + resName);
        }
        return resID;
    }



    /**
     * Prefix of each record's SharedPreferences file; the id is appended with no separator.
     */
    private static final String PREFS_NAME = "DailyNotify";
    // DailyNotify_Id_Data;
    private static int startTag = 10000;


}
