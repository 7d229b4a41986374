package tw.com.brideren.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.solvarix.main_page.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

import tw.com.brideren.DMGApplication;
import tw.com.brideren.R;

/**
 * app 推播功能的 background service.
 */
public class DianFirebaseMessagingService extends FirebaseMessagingService {

    private String TAG = DianFirebaseMessagingService.class.getSimpleName();

    // FCM Channel ID
    private String CHANNEL_ID = "my_fcm";

    private int NOTIFICATION_ID = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // These lines and the msg below read the notification part of the message, which a
        // data-only push lacks, while the payload itself comes from getData().
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "RemoteMessage.getNotification.getTag=" + remoteMessage.getNotification().getTag());
            Log.e(TAG, "RemoteMessage.getNotification.getTitle=" + remoteMessage.getNotification().getTitle());
            Log.e(TAG, "RemoteMessage.getNotification.getBody=" + remoteMessage.getNotification().getBody());
        }

        Log.e(TAG, "RemoteMessage.getData=" + remoteMessage.getData()); // 用來接收 json format 物件的接收管道

        Map<String, String> remoteMessageData = remoteMessage.getData();
        if (remoteMessageData != null && !remoteMessageData.isEmpty()) {
            Log.e(TAG, "remoteMessageData=" + remoteMessageData);
            String title = remoteMessageData.get("title");
            String msg = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : remoteMessageData.get("msg");

            // 若 data 沒有 msg, 以 notification 的 body 補上, 再構成 data json
            // The data key "msg" falls back to the notification body only when it is absent or
            // empty, so the tap intent and the broadcast both carry a "msg".
            if (!remoteMessageData.containsKey("msg") || remoteMessageData.get("msg").isEmpty()) {
                remoteMessageData.put("msg", msg);
            }
            Gson gson = new Gson();
            // The same JSON goes to the notification tap intent and to the "message_center"
            // broadcast, so both receivers parse one format.
            String json = gson.toJson(remoteMessageData);
            Log.e(TAG, "json=" + json);

            Intent i = genResultIntent(json);
            // 啟動 notification 功能.
            PendingIntent pendingIntent = null;
            // Android 12 (S) and later require an explicit mutability flag on PendingIntent. On
            // every version, FLAG_UPDATE_CURRENT with request code 0 and the same target replaces
            // the extras, so every older notification opens with the newest JSON.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            showNotification(title, msg, pendingIntent, false);

            // 只有在 app 狀態為開啟的時候,才收到 Receiver 訊息.
            Intent intent = new Intent("message_center");
            // The same start type as in genResultIntent, so MainActivity and the broadcast
            // receiver take the same path.
            intent.putExtra("start_type", MainActivity.START_TYPE_FROM_FCM); // 不同通道功能，使用同一個Activity再利用Intent傳遞訊息
            intent.putExtra("server_message", json);
            sendBroadcast(intent);
        }
    } // end of public void onMessageReceived

    /**
     * Builds the tap intent for MainActivity. FLAG_ACTIVITY_CLEAR_TASK only takes effect together
     * with FLAG_ACTIVITY_NEW_TASK.
     */
    private Intent genResultIntent(String server_message) {
        // 設定 Notification 點下後進入的頁面
        Intent i = new Intent(this, MainActivity.class);
        // 清除既有的 task，以新的 task 開啟 MainActivity.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        i.putExtra("start_type", MainActivity.START_TYPE_FROM_FCM);
        i.putExtra("server_message", server_message);
        Log.e(TAG, "genResultIntent::server_message=" + server_message);
        return i;
    }

    /**
     * resultPendingIntent may be null; then a tap only dismisses the notification. is_ongoing is
     * applied only in the pre-8.0 branch.
     */
    private void showNotification(String title, String msg, PendingIntent resultPendingIntent, boolean is_ongoing) {
        Log.e(TAG, "showNotification::title=" + title);
        Log.e(TAG, "showNotification::msg=" + msg);
        Log.e(TAG, "showNotification::isOnGoing=" + is_ongoing);

        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); // 設定外部音檔 Uri

        // Android 8.0 以上用 NotificationChannel, 並以固定的 id 顯示通知.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel's user-visible name is the title of the message that first creates it.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setShowBadge(false); // 不在 app icon 上顯示 badge
            notificationManager.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            mNotificationBuilder.setContentTitle(title);
            mNotificationBuilder.setTicker(title);
            mNotificationBuilder.setContentText(msg);
            mNotificationBuilder.setSmallIcon(R.drawable.icon_notify);
            mNotificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            mNotificationBuilder.setCategory("msg"); //訊息通知類別
            if (resultPendingIntent != null)  // 點通知訊息後,要調用的物件
                mNotificationBuilder.setContentIntent(resultPendingIntent);

            mNotificationBuilder.setAutoCancel(true); // 使用者點通知訊息後就自動刪除主通知訊息
            mNotificationBuilder.setChannelId(CHANNEL_ID);
            Notification notification = mNotificationBuilder.build();
            Log.e(TAG, "here!!!!!");
            // The id is always 1, so each new notification replaces the previous one instead of
            // stacking. The pre-8.0 branch does the same with NOTIFICATION_ID 0.
            NotificationManagerCompat.from(this).notify(1, notification);

        } else {
            // Android 8.0 以下的 API
            Notification.Builder builder = new Notification.Builder(getApplicationContext());
            builder.setContentTitle(title);
            builder.setTicker(title);
            builder.setContentText(msg);
            builder.setSmallIcon(R.drawable.icon_notify);
            builder.setOngoing(is_ongoing); // 是否讓使用者不能抹除主通知區訊息.

            if (resultPendingIntent != null)  // 點通知訊息後,要調用的物件
                builder.setContentIntent(resultPendingIntent);

            builder.setAutoCancel(true); // 使用者點通知訊息後就自動刪除主通知訊息
            Notification notification = builder.build(); // Api16 以上才有
            notificationManager.notify(NOTIFICATION_ID, notification); // 叫出 notification
        }
    } // end of private void showNotification

    // 取得用來作識別 APP 身分用的 Token ，會成為發送 push 訊息的地址
    @Override
    public void onNewToken(String token) {
        // Runs whenever FCM issues a new token; the old one stops receiving pushes, so the
        // application must forward this one.
        super.onNewToken( token );
        Log.e(TAG, "Refreshed token received");

        // 送至 server
        DMGApplication.getInstance().gotNewDeviceToken( token );
    }
}
