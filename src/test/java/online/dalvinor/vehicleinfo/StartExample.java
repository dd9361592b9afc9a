package online.dalvinor.vehicleinfo;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start, not run by mvn test: starts the manifest's launcher activity under
 * Robolectric and prints what its screen shows.
 * mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Activity home = JobsTest.launch();

        System.out.println("Started " + home.getClass().getSimpleName() + " (" + home.getString(R.string.app_name) + ")");
        RecyclerView records = home.findViewById(R.id.records);
        for (int i = 0; i < records.getChildCount(); i++) {
            System.out.println("records: " + ((TextView) records.getChildAt(i).findViewById(R.id.tvVersionName)).getText());
        }
        ListView recent = home.findViewById(R.id.recent);
        System.out.println("recent lookups: " + recent.getCount());
        for (int i = 0; i < recent.getChildCount(); i++) {
            System.out.println("  " + ((TextView) recent.getChildAt(i).findViewById(R.id.vehicle_no)).getText());
        }
    }
}
