package online.dalvinor.vehicleinfo;

import android.app.Application;

/**
 * The app's Application, named in the manifest.
 */
public class AdmobApplication extends Application {
}
