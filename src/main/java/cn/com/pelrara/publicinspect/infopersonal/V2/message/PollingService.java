/*
 * When started, the service runs a background thread that reads the current user's phone number
 * and asks the server for messages since a stored time. It then shows a notification for each
 * type-5 message. The last poll time and a running case count are kept under the "SP_MESSAGE"
 * preference name. After a non-empty poll, the stored time moves to the create time of the message
 * with the highest id. A broadcast goes out when a poll finds any type-5 message. onCreate must
 * run before polling, because it sets up the notification manager that both display paths use.
 */
package cn.com.pelrara.publicinspect.infopersonal.V2.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.mycase.MyCaseHistroyActivity;
import cn.com.pelrara.publicinspect.util.DateUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PollingService extends Service {
    public static final String ACTION = "cn.com.pelrara.publicinspect.infopersonal.V2.message.PollingService";
    public static final String TAG = "[PollingService]";
    /**
     * Action of the broadcast sent once per poll, and only when that poll found at least one
     * type-5 message.
     */
    public static final String ACTION_NEW_MESSAGE_CASE = "ACTION_NEW_MESSAGE_CASE";
    /**
     * Built once in initNotification and reused by showNotification, which resets its time and
     * content on each call.
     */
    private Notification notification;
    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        Logger.info(TAG, "onCreate");
        initNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "onStartCommand");
        // Each start command launches its own polling thread; the return value is the Service
        // default.
        new PollingThread().start();
        return super.onStartCommand(intent, flags, startId);
    }

    class PollingThread extends Thread {
        @Override
        public void run() {
            Logger.info(TAG, "PollingThread run");
            InfoPersonalBO infoPersonalBO = InfoPersonalDAO.queryCurinfoPersonal();
            final String phoneNumber = infoPersonalBO.getTelPhone();
            // With no phone number the poll ends before reading or writing any stored time.
            if (phoneNumber == null || "".equalsIgnoreCase(phoneNumber)) {
                return;
            }
            // Same pattern as the stored time, so a fresh value and a stored one can be compared
            // with equals.
            String defaultLastTime =
                    DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss");
            String lastTime =
                    SharedPrefTool.getValue("SP_MESSAGE", "LASTTIME_POLLONG",
                            defaultLastTime);
            // A purely numeric stored value is replaced by the current time
            try {
                Long.valueOf(lastTime);
                lastTime = defaultLastTime;
            } catch (NumberFormatException e) {
            }
            // A fallback time, on the first poll or after a numeric value, is saved now, so the
            // next poll starts from here even if this one returns nothing.
            if (lastTime.equals(defaultLastTime)) {
                SharedPrefTool.setValue("SP_MESSAGE", "LASTTIME_POLLONG",
                        defaultLastTime);
            }
            List<MyMessage> messageList =
                    MessageDAO.getMessageFromServer(infoPersonalBO == null ? "" : phoneNumber,
                            lastTime);
            // A null or empty result leaves the stored time unchanged.
            if (messageList == null || messageList.size() <= 0) {
                return;
            }
            int caseCount = 0;
            for (MyMessage msg : messageList) {
                // Only type 5 is counted and notified; other types are only used for the time
                // update below.
                if (msg.getMessagetype() == 5) {
                    caseCount++;
                    // Below API 21 the reused legacy Notification is shown; from API 21 a
                    // builder-made notification with a full-screen intent is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        showNotification(msg);
                    } else {
                        showFullScreenNotification(msg);
                    }
                    // CASE_COUNT is a running total across polls: a stored 2 plus three case
                    // messages in this poll gives 5.
                    int count =
                            SharedPrefTool.getIntValue("SP_MESSAGE",
                                    "CASE_COUNT",
                                    0);
                    SharedPrefTool.setIntValue("SP_MESSAGE",
                            "CASE_COUNT",
                            count + 1);
                }
            }
            if (caseCount > 0) {
                sendBroadcast(new Intent(ACTION_NEW_MESSAGE_CASE));
            }
            // Highest message id first
            Collections.sort(messageList, new Comparator() {

                // The Comparator is raw, so each element is cast to MyMessage.
                public int compare(Object o1, Object o2) {
                    return compareMessageIds((MyMessage) o1, (MyMessage) o2);
                }

                public int compareMessageIds(MyMessage message1, MyMessage message2) {
                    int id1 = message1.getMessageid();
                    int id2 = message2.getMessageid();
                    // Ids 3 and 7 give 7 - 3 = 4, so 7 sorts first and the list ends up in
                    // descending id order.
                    return id2 - id1;
                }
            });

            // Element 0 now has the highest id, and its create time becomes the start of the next
            // poll.
            SharedPrefTool.setValue("SP_MESSAGE", "LASTTIME_POLLONG",
                    messageList.get(0).getCreatetime());
        }
    }

    private void initNotification() {

        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = "New Message";
        notification.defaults |= Notification.DEFAULT_SOUND;
        // Sound is added to the defaults, while auto-cancel replaces any other flags.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
    }

    private void showNotification(MyMessage msg) {
        notification.when = System.currentTimeMillis();
        Intent intent = new Intent();
        // The polling thread passes only type 5 here, so the intent opens the case history; type 4
        // would return without notifying.
        if (msg.getMessagetype() == 5) {
            intent.setClass(PollingService.this, MyCaseHistroyActivity.class);
        } else if (msg.getMessagetype() == 4) {
            return;
        }
        PendingIntent pi =
                PendingIntent.getActivity(PollingService.this, 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        notification.setLatestEventInfo(PollingService.this, msg.getTitle(), msg.getContent(),
                pi);
        // The fixed id 0 makes each new message replace the previous legacy notification instead
        // of stacking.
        notificationManager.notify(0, notification);
    }

    private void showFullScreenNotification(MyMessage msg) {
        android.support.v4.app.NotificationCompat.Builder builder =
                new android.support.v4.app.NotificationCompat.Builder(
                        PollingService.this);
        builder.setContentTitle(msg.getTitle());
        builder.setContentText(msg.getContent());
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
        Intent resultIntent = new Intent(this, MyCaseHistroyActivity.class);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, 1, resultIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(resultPendingIntent);
        // The same intent serves a tap and the full-screen launch.
        builder.setFullScreenIntent(resultPendingIntent, true);
        builder.setAutoCancel(true);
        Notification fullScreenNotification = builder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a notification is shown only when it names a channel.
            notificationManager.createNotificationChannel(new NotificationChannel("message", "消息提醒", NotificationManager.IMPORTANCE_HIGH));
            // recoverBuilder rebuilds a platform builder from the finished notification so the
            // channel id can be set.
            fullScreenNotification = Notification.Builder.recoverBuilder(this, fullScreenNotification).setChannelId("message").build();
        }
        // The fixed id 6 makes each case message replace the previous full-screen notification.
        int _id = 6;
        notificationManager.notify(_id, fullScreenNotification);
    }

    @Override
    public void onDestroy() {

        // Only logging follows; a polling thread already running is not stopped here.
        super.onDestroy();
        System.out.println("Service:onDestroy");
    }
}
