package tw.com.brideren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.solvarix.main_page.MainActivity;

/**
 * This is the first screen shown when the app starts.
 */
public class SplashScreen extends Activity
{
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // 去掉 activity 標題欄。
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 去掉信息欄
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                goToMain();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy()
    {
        // Left within the two seconds: the main screen is not started after all.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Start main activity.
     */
    private void goToMain()
    {
        Intent intent = new Intent();
        intent .setClass(SplashScreen.this, MainActivity.class);
        intent .putExtra("start_type", MainActivity.START_TYPE_NORMAL);// 判斷開啟app 方式
        startActivity(intent);
        finish();
    }
}
