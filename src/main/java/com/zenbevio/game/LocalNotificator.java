/*
 * Schedules local notifications with AlarmManager broadcasts and posts them when the broadcast
 * arrives. NotificationMessage packs the app name, title and content into a "UNITY_NOTIFICATOR"
 * intent. It sets either a daily repeating alarm at a clock time or a single alarm after an
 * offset. onReceive runs as the receiver and turns those extras into a notification that opens the
 * game activity. The static m_nLastID is shared: onReceive uses it as the notification id and
 * request code and then increments it. ClearNotification cancels ids below it, resets it and
 * cancels the pending alarm.
 */
package com.zenbevio.game;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.TimeZone;

public class LocalNotificator extends BroadcastReceiver {
    public final static String TAG = "LocalNotificator";
    
    /**
     * Next notification id. Ids 0 to m_nLastID-1 are the ones posted since the last clear.
     */
    private static int m_nLastID = 0;
    private static long DAY = AlarmManager.INTERVAL_DAY;
    
    // 添加提醒
    public static void NotificationMessage(String pAppName, String pTitle, String pContent,int hour,int minute,boolean isLoop) throws IllegalArgumentException{
        Activity curActivity = UnityPlayer.currentActivity;
        Intent intent = new Intent("UNITY_NOTIFICATOR"); //定义intent，定义一个Broadcast，用于接收定时的通知
        intent.putExtra("appname", pAppName); //程序名称
        intent.putExtra("title", pTitle); //标题
        intent.putExtra("content", pContent); //内容
        // Request code 0 with an identical action matches earlier PendingIntents. This lets
        // ClearNotification cancel by rebuilding the same intent. FLAG_UPDATE_CURRENT puts this
        // call's extras on it instead of keeping the earlier ones.
        PendingIntent sender = PendingIntent.getBroadcast(curActivity,0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
// 得到闹钟管理器
        AlarmManager manager = (AlarmManager)curActivity.getSystemService(Context.ALARM_SERVICE);
        // Looping: hour and minute are a wall-clock time. Otherwise: they are an offset added to
        // now.
        if (isLoop) {
        	// The repeating alarm uses the elapsed-realtime clock, so the wall-clock gap is added
        	// to the current uptime.
        	long firstTime = SystemClock.elapsedRealtime();	
        	// 每天hour:minute时刻为起始时间
	        long systemTime = System.currentTimeMillis(); //获取系统当前的时间
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.setTimeZone(TimeZone.getDefault());
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			long alarmTime = calendar.getTimeInMillis();
			// Example: at 21:00 with hour 20 and minute 0, today's 20:00 has passed, so the alarm
			// moves to tomorrow 20:00 and time is 23 hours, 82,800,000 ms.
			if(systemTime > alarmTime){ //如果当前时间大于设置的时间，那么就从第二天的设定时间开始  
			    calendar.add(Calendar.DAY_OF_MONTH, 1);  
			    alarmTime = calendar.getTimeInMillis();  
			}  
			  
			long time = alarmTime - systemTime; //得到间隔的毫秒单位  
			firstTime += time;
			Log.d(TAG, "firstTime="+firstTime+",systemTime="+systemTime+",alarmTime="+alarmTime+"; Day="+DAY+";time="+time);
			// 设置 循环间隔为一天
			manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, DAY, sender);// 定时推送
        }
        else {
            // Example: at 10:00 with hour 1 and minute 30, the single alarm fires at 11:30.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.setTimeZone(TimeZone.getDefault());
// 时
            calendar.add(Calendar.HOUR, hour);
// 分
            calendar.add(Calendar.MINUTE, minute);
// 设置闹钟  单次推送
            manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        }
    }
    // 清除提醒
    public static void ClearNotification(){
        Activity curActivity = UnityPlayer.currentActivity;
        NotificationManager nm = (NotificationManager)curActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels each id this counter handed out, then resets it so new notifications start again
        // at 0.
        for(int i=0;i<m_nLastID;i++)
        {
            nm.cancel(i);
        }
        m_nLastID = 0;
        nm.cancelAll();
        // 取消闹钟
        AlarmManager am = (AlarmManager)curActivity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("UNITY_NOTIFICATOR");
        // Rebuilding the intent with the same action and request code 0 matches the PendingIntent
        // the alarm holds, so cancel removes it.
        PendingIntent sender = PendingIntent.getBroadcast(curActivity,0,
                intent, 0);
        am.cancel(sender);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Class<?> unityActivity;
        try {
            // The activity is resolved by name at runtime. If it cannot be loaded, no notification
            // is posted.
            unityActivity = context.getClassLoader().loadClass("com.zenbevio.game.UnityPlayerGameActivity");
        } catch (Exception ex) {
        	ex.printStackTrace();
        	return;
        }
    	Log.d(TAG, "onReceive  0");
        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            // Read only for the app icon, which becomes the notification's small icon.
            applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        }  catch(Exception ex) {
            ex.printStackTrace();
            return;
        }
        Log.d(TAG, "onReceive  1");
        Bundle bundle = intent.getExtras();
        //定义notification
        //定义下拉通知栏时要展现的内容信息
        PendingIntent contentIntent = PendingIntent.getActivity(context, m_nLastID, new Intent(context,unityActivity),0);
        Log.d(TAG, "onReceive  2");
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(applicationInfo.icon)
                .setTicker(bundle.getString("appname"))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(bundle.getString("title"))
                .setContentText(bundle.getString("content"))
                .setContentIntent(contentIntent)
                .build();
        //用nm的notify方法通知用户生成标题栏消息通知
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(m_nLastID, notification);
        Log.d(TAG, "onReceive  3");
        // Incremented only after notify succeeds, so the counter covers exactly the ids posted.
        m_nLastID++;
    }
}
