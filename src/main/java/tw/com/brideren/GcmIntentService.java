/*
 * An IntentService that moves itself into the foreground as soon as it is created, and that holds
 * helpers for posting notifications. On API 26 and up, startForeground first registers a channel
 * and then posts an ongoing service notification on it; older devices get a bare Notification.
 * sendNotification takes the title and a JSON message from a bundle, shows the message's "msg"
 * field, and opens MainActivity with the raw message when tapped. showNotification posts a
 * notification from given text. Both helpers post under NOTIFICATION_ID, so each new notification
 * replaces the previous one.
 */
package tw.com.brideren;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.solvarix.main_page.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

    /**
     * Shared by sendNotification and showNotification, so a new message replaces the one shown
     * before instead of stacking. It differs from the foreground id 101.
     */
    public static final int NOTIFICATION_ID = 198743;
    public static final String TAG = "GcmIntentService";

    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public GcmIntentService() {

        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Runs on every creation of the service, before any intent is delivered to onHandleIntent.
        startForeground();
    }

    private void startForeground() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and up a notification needs an existing channel, so the channel is created
            // first under the same id the builder uses.
            createNotificationChannel("dianthus_service", "My Background Service");

            Notification notification = new NotificationCompat.Builder(getApplicationContext(), "dianthus_service")
                    .setOngoing(true).setSmallIcon(R.drawable.icon_notify)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();

            // Id 101 is reserved for the foreground notification, so message notifications under
            // NOTIFICATION_ID never replace it.
            startForeground(101, notification);
        }
        else{
            startForeground(101, new Notification());
        }
    }

    private String createNotificationChannel(String channelID, String channelNAME) {

        // The channel is created with IMPORTANCE_NONE and raised to IMPORTANCE_HIGH before
        // registration, so it is registered with HIGH. The method returns the id it was given.
        NotificationChannel channel = new NotificationChannel(
                channelID, channelNAME, NotificationManager.IMPORTANCE_NONE);

        channel.setLightColor(Color.GREEN);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("this is a clinic notification channel");

        NotificationManager service = getSystemService(NotificationManager.class);
        service.createNotificationChannel(channel);

        return channelID;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    /**
     * Parses the payload as JSON and returns its "msg" string, or an empty string when the text is
     * not JSON or has no msg key. Example: {"msg":"Hi"} gives Hi, while plain text gives an empty
     * string.
     */
    private String getMSG(String message){

        try{
            JSONObject vo = new JSONObject(message);
            if(vo.has("msg")){
                return vo.getString("msg");
            }
        }
        catch (JSONException ex){
            ex.printStackTrace();
        }

        return "";
    }

    private void sendNotification(Bundle notify) {

        String title = notify.getString("title");
        String message = notify.getString("message");
        // The notification shows only the msg field, while the tap intent below carries the whole
        // raw message.
        String msg = getMSG(message);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

        mBuilder.setContentTitle(title);

        // 設定推播通知欄旁邊顯示的小圖
        mBuilder.setSmallIcon(R.drawable.icon_notify);

        // 設定推播通知欄旁邊顯示的大圖
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));

        // 推播通知欄完整拉開後顯示的文字
        mBuilder.setContentText(msg);

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent resultIntent = genResultIntent(message);

        PendingIntent resultPendingIntent = null;
        // From API 31 a PendingIntent must declare mutability, so FLAG_MUTABLE is used there.
        // Earlier versions use FLAG_CANCEL_CURRENT, which replaces any earlier PendingIntent with
        // request code 0.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_MUTABLE);
        }
        else{
            resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setAutoCancel(true);

        // Timings in milliseconds: wait 100, vibrate 400, pause 500, vibrate 400.
        long[] pattern = {100, 400, 500, 400};
        mBuilder.setVibrate(pattern);
        Notification mNotification = mBuilder.build();

        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * The start-type extra tells MainActivity it was launched from a notification, and
     * server_message passes along the unparsed payload.
     */
    private Intent genResultIntent(String message){

        Log.e("GcmIntentService", "!!!!!!not here!!!!");
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.putExtra("start_type", MainActivity.START_TYPE_FROM_GCM);
        intent.putExtra("server_message", message);

        return intent;
    }

    /**
     * Posts a notification with the given title and text. On API 26 and up it first registers
     * channel "stork_fcm", using the title as the channel name. A null intent leaves the
     * notification with no tap action, and is_sticky makes it ongoing.
     */
    private void showNotification(String title, String text, PendingIntent intent, boolean is_sticky) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //define the importance level of the notification
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            //build the actual notification channel, giving it a unique ID and name
            String NOTIFICATION_CHANNEL_ID = "stork_fcm";

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, title, importance);
            notificationManager.createNotificationChannel(notificationChannel);

            //set the notification title & text
            Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setTicker(title);
            notificationBuilder.setContentText(text);

            //set the notification icon
            notificationBuilder.setSmallIcon(R.drawable.icon_notify);

            //keep the notification sticky if requested
            notificationBuilder.setOngoing(is_sticky);

            //set the intent that will fire when the user taps the notification
            if (intent != null) {
                notificationBuilder.setContentIntent(intent);
            }

            notificationBuilder.setAutoCancel(true);

            notification = notificationBuilder.build();
        } else {
            Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());

            notificationBuilder.setContentTitle(title);

            notificationBuilder.setTicker(title);
            notificationBuilder.setContentText(text);

            //set the notification icon
            notificationBuilder.setSmallIcon(R.drawable.icon_notify);

            //keep the notification sticky if requested
            notificationBuilder.setOngoing(is_sticky);


            //set the intent that will fire when the user taps the notification
            if (intent != null) {
                notificationBuilder.setContentIntent(intent);
            }

            notificationBuilder.setAutoCancel(true);

            notification = notificationBuilder.build();

        }

        // Uses the same id as sendNotification, so it replaces whatever that method or an earlier
        // call posted.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
