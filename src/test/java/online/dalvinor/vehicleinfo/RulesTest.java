/*
 * Checks the rules the user jobs rest on, reusing JobsTest's helpers and its URL-recording WebView
 * shadow. Submit checks reject bad input before any search is made. The database keeps one row per
 * number. The home filter can empty the recent list and refill it.
 */
package online.dalvinor.vehicleinfo;

import static online.dalvinor.vehicleinfo.JobsTest.openSearch;
import static online.dalvinor.vehicleinfo.JobsTest.searches;
import static online.dalvinor.vehicleinfo.JobsTest.submit;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The rules the jobs rest on: the submit checks, one stored row a number, the recent filter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobsTest.RecordingWebView.class)
public class RulesTest {

    /** Types into the home screen's search box and lets the list lay its rows out again. */
    static void filter(MainActivity main, String text, int expectedRows) {
        ((EditText) main.findViewById(R.id.search)).setText(text);
        // Advances the main looper's clock by 100 ms, running the filter's posted results and the
        // relayout that follows. Both the adapter count and the laid-out child count are then
        // checked, so stale rows would fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView recent = main.findViewById(R.id.recent);
        assertEquals(expectedRows, recent.getCount());
        assertEquals(expectedRows, recent.getChildCount());
    }

    @Test
    public void submitRefusesEmptyShortOutOfLengthAndNonNumericTail() throws Exception {
        FormActivity form = openSearch();
        submit(form, "");
        // An empty field is marked with an error on the EditText rather than a toast.
        assertEquals("Enter Registration No.", ((EditText) form.findViewById(R.id.register)).getError().toString());

        // Each bad number must show exactly one "Invalid Registration No." toast.
        // ShadowToast.reset clears the count between cases.
        for (String number : new String[]{"MH1", "AB1234", "MH12AB1234567", "MH12ABCDEF"}) {
            ShadowToast.reset();
            submit(form, number);
            assertEquals(number, "Invalid Registration No.", ShadowToast.getTextOfLatestToast());
            assertEquals(1, ShadowToast.shownToastCount());
        }
        // None of the rejected inputs loaded a search URL.
        assertEquals(0, searches());
    }

    @Test
    public void aRepeatedNumberIsStoredOnceWithItsNewerResult() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addRecent(new Recent("MH12AB0009", "old"));
        db.addRecent(new Recent("DL01C0420", "other"));
        db.addRecent(new Recent("MH12AB0009", "new"));

        // Adding "MH12AB0009" again leaves two rows. The repeated number now comes after
        // "DL01C0420" and holds the newer HTML.
        List<Recent> stored = db.getData();
        assertEquals(2, stored.size());
        assertEquals("DL01C0420", stored.get(0).getVehicle_no());
        assertEquals("new", stored.get(1).getHtml());
    }

    @Test
    public void filterWithNoMatchEmptiesTheListAndClearingShowsAll() throws Exception {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addRecent(new Recent("MH12AB0009", "<td>A. KUMAR</td>"));
        db.addRecent(new Recent("DL01C0420", "<td>B. SINGH</td>"));
        MainActivity main = JobsTest.launch();

        filter(main, "nobody", 0);
        // Clearing the box brings both stored rows back.
        filter(main, "", 2);
    }
}
