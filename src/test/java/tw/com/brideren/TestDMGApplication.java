package tw.com.brideren;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * The device starting the app (Robolectric picks this class for DMGApplication): the network
 * and the clinic's stand-in server are up, and the libraries' providers that Android starts from
 * their merged manifests are started too.
 */
public class TestDMGApplication extends DMGApplication {
    @Override
    public void onCreate() {
        Host.server.port();
        super.onCreate();
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
        Host.routePicasso(this);
    }
}
