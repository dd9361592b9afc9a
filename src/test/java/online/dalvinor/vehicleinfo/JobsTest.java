package online.dalvinor.vehicleinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One test a job of shared/JOBS.md, each started from the intent the app itself sends. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /** Starts the activity that the intent names, as the system does, and lets its screen settle. */
    static <T extends Activity> T start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        @SuppressWarnings("unchecked") T started = (T) activity;
        return started;
    }

    static MainActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    @Test
    public void j1StartShowsRecordsAndRecentLookups() throws Exception {
        new DatabaseHandler(RuntimeEnvironment.getApplication())
                .addContact(new Recent("MH12AB1234", "<table><tr><td>MH12AB1234</td></tr></table>"));
        MainActivity main = launch();

        RecyclerView records = main.findViewById(R.id.records);
        assertEquals("Search Vehicle", ((TextView) records.getChildAt(0).findViewById(R.id.tvVersionName)).getText().toString());
        ListView recent = main.findViewById(R.id.recent);
        assertEquals("MH12AB1234", ((TextView) recent.getChildAt(0).findViewById(R.id.vehicle_no)).getText().toString());
    }
}
