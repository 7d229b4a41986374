/*
 * Keeps a static reference to the application object, installs MultiDex before anything else runs,
 * and passes new device tokens on to FcmUtil.
 */
package tw.com.brideren;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.solvarix.util.FcmUtil;

public class DMGApplication extends Application {

	private static DMGApplication instance;
	/**
	 * The flag lives in memory only, so it resets to false whenever the process restarts.
	 */
	private boolean isFirstTimeLoginAndDoLogout = false;

	@Override
	public void onCreate() {
		super.onCreate();

		// getInstance returns null until this line has run.
		instance = this;
		initImageLoader(getApplicationContext());
	}

	public static DMGApplication getInstance() {
		return instance;
	}

	public static void initImageLoader(Context context) {
	}

	public void gotNewDeviceToken(String token) {
		FcmUtil.storeRegistrationId(this, token);
		FcmUtil.connectUserInfoAndGcmId(this);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// This must happen in attachBaseContext so that classes in secondary dex files can be
		// loaded from this point on.
		MultiDex.install(this);
	}

	public boolean isFirstTimeLoginAndDoLogout() {
		return isFirstTimeLoginAndDoLogout;
	}

	public void setFirstTimeLoginAndDoLogout(boolean firstTimeLoginAndDoLogout) {
		isFirstTimeLoginAndDoLogout = firstTimeLoginAndDoLogout;
	}
}
