/*
 * Runs each user job end to end under Robolectric, starting every screen from the intent the
 * previous screen actually sent. A shadow WebView records every URL loaded into any WebView, and
 * searches are counted from that record. Static helpers act as the host: they click the views,
 * report a finished page through the activity's own WebViewClient, and deliver the page's answer
 * through the registered bridge from a separate thread. Each helper idles the main looper, so the
 * effects of a step are visible before the next assertion.
 */
package online.dalvinor.vehicleinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One test a user's job, each started from the intent the app itself sends. The host's
 * part is played here: the page's answer comes through the bridge from another thread, and
 * onPageFinished is called on the activity's own WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobsTest.RecordingWebView.class)
public class JobsTest {

    /**
     * This two-column table is used as the page's answer for a found number. The result tests
     * expect labels in one column and values in the other, each followed by a blank line.
     */
    static final String PANEL = "<table><tr><td>Registration No:</td><td>MH12AB0009</td>"
            + "<td>Owner Name:</td><td>A. KUMAR</td></tr></table>";

    /** Records every URL a WebView loads, so that the searches can be counted. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * This list is static, so it is shared by every WebView and every test in the process.
         * launch clears it, so each job counts only its own loads.
         */
        static final List<String> loaded = new ArrayList<>();

        /**
         * The override records the URL and then defers to the shadow. Without the super call,
         * getLastLoadedUrl, which the reset test relies on, would not see the URL.
         */
        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    /**
     * Runs every task already queued on the main looper, such as posted Runnables and dialog
     * shows, so the assertions see their effects.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the intent names, as the system does, and lets its screen settle. */
    static <T extends Activity> T start(Intent intent) throws Exception {
        // Only works for an intent with an explicit component; an implicit intent has no component
        // and would fail here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, the way the system shows a
        // new screen.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        // The caller's T must match the started class, or the assignment at the call site throws
        // ClassCastException.
        @SuppressWarnings("unchecked") T started = (T) activity;
        return started;
    }

    static MainActivity launch() throws Exception {
        RecordingWebView.loaded.clear();
        Context context = RuntimeEnvironment.getApplication();
        // Asks the package manager for this package's launch intent, so the activity under test is
        // the one the manifest marks as the launcher.
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    static Intent next(Activity activity) {
        // Robolectric removes the intent it returns here. A second call returns the next intent or
        // null, and tests use that null to prove only one screen was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    static FormActivity openSearch() throws Exception {
        MainActivity main = launch();
        ((RecyclerView) main.findViewById(R.id.records)).getChildAt(0).performClick();
        // Starts whatever the first records row asked for. The next test expects this to be
        // FormActivity.
        return start(next(main));
    }

    static void submit(FormActivity form, String number) {
        ((EditText) form.findViewById(R.id.register)).setText(number);
        form.findViewById(R.id.btn_submit).performClick();
        // Clicks submit with the number in the field, then runs any work the click posted.
        idle();
    }

    static int searches() {
        int count = 0;
        for (String url : RecordingWebView.loaded) {
            // Each search loads a script that fills the first number field, so counting the URLs
            // that name it gives one count per search.
            if (url.contains("tf_reg_no1")) {
                count++;
            }
        }
        return count;
    }

    /** The page's answer, through the object registered as jsObject, from the bridge's own thread. */
    static void answer(Activity activity, String html) throws Exception {
        // Robolectric's WebView shadow keeps the objects added with addJavascriptInterface. The
        // activity's bridge is found by the name the page script calls.
        Object bridge = shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("jsObject");
        // A lambda can neither throw this checked exception nor assign a local variable, so the
        // failure is passed out through a one-slot array.
        Exception[] failure = new Exception[1];
        // The bridge's type is not known here, so getFinalResult is looked up by name. It is
        // called off the main thread, as a WebView bridge is, so the activity has to move any UI
        // work back to the main looper.
        Thread thread = new Thread(() -> {
            try {
                bridge.getClass().getMethod("getFinalResult", String.class).invoke(bridge, html);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        thread.start();
        // join makes sure the call has returned before the failure is checked and the looper is
        // idled.
        thread.join();
        if (failure[0] != null) {
            throw failure[0];
        }
        // Runs whatever the bridge posted to the main thread, such as starting a screen or showing
        // a dialog.
        idle();
    }

    static void pageFinished(Activity activity) {
        WebView webView = activity.findViewById(R.id.webview);
        // Robolectric's WebView loads nothing, so the page is reported finished by calling the
        // activity's own client directly. The URL passed is arbitrary.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://status.page/");
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Runs the whole path to a found result: open the search, submit, deliver PANEL as the answer,
     * then start the ResultActivity the form sent. The page is never reported finished in this
     * path.
     */
    static ResultActivity resultFor(String number) throws Exception {
        FormActivity form = openSearch();
        submit(form, number);
        answer(form, PANEL);
        // This test opens a screen that the form launches itself, rather than one built by the
        // test.
        return start(next(form));
    }

    @Test
    public void startShowsRecordsAndRecentLookups() throws Exception {
        // The row is stored before launch, so the reload in onResume shows it.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addRecent(new Recent("MH12AB1234", PANEL));
        MainActivity main = launch();

        RecyclerView records = main.findViewById(R.id.records);
        assertEquals("Search Vehicle", ((TextView) records.getChildAt(0).findViewById(R.id.tvVersionName)).getText().toString());
        ListView recent = main.findViewById(R.id.recent);
        assertEquals("MH12AB1234", ((TextView) recent.getChildAt(0).findViewById(R.id.vehicle_no)).getText().toString());
    }

    @Test
    public void recordsRowOpensTheSearch() throws Exception {
        MainActivity main = launch();
        ((RecyclerView) main.findViewById(R.id.records)).getChildAt(0).performClick();

        Intent intent = next(main);
        assertEquals(FormActivity.class.getName(), intent.getComponent().getClassName());
        // The records row tells FormActivity which record it came from, using the "ID" extra.
        assertEquals("1", intent.getStringExtra("ID"));
    }

    @Test
    public void submitFillsBothFieldsAndSearchesOnce() throws Exception {
        FormActivity form = openSearch();
        // The page is reported loaded before submitting, as it would be on a device.
        pageFinished(form);
        submit(form, "MH12AB1234");

        // "MH12AB1234" leads to exactly one search. The first field gets every character except
        // the last four ("MH12AB") and the second gets the last four ("1234").
        assertEquals(1, searches());
        String all = String.join("\n", RecordingWebView.loaded);
        assertTrue(all.contains("tf_reg_no1').value= 'MH12AB'"));
        assertTrue(all.contains("tf_reg_no2').value= '1234'"));
        assertTrue(all.contains(".click()"));
        WebView webView = form.findViewById(R.id.webview);
        // After filling and clicking, the form also evaluates a script that hands the page back
        // through jsObject.getFinalResult.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("jsObject.getFinalResult"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void foundResultOpensTheResultAndClosesTheForm() throws Exception {
        FormActivity form = openSearch();
        submit(form, "MH12AB0009");
        answer(form, PANEL);
        // The same answer arrives twice, yet only one ResultActivity is started, as the null check
        // below shows.
        answer(form, PANEL);

        Intent intent = next(form);
        assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
        // The found page's HTML travels as "ID" and the submitted number as "reg", the same extras
        // MainActivity sends for a stored lookup.
        assertEquals(PANEL, intent.getStringExtra("ID"));
        assertEquals("MH12AB0009", intent.getStringExtra("reg"));
        assertTrue(form.isFinishing());
        assertNull(next(form));
    }

    @Test
    public void notFoundAsksToTryAgainAndEmptyDoesNothing() throws Exception {
        FormActivity form = openSearch();
        submit(form, "MH12AB0009");
        // A null or empty answer starts nothing and shows no alert. Only an answer that is present
        // but has no match is treated as not found.
        answer(form, null);
        answer(form, "");
        assertNull(next(form));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        answer(form, "<td>No record</td>");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Registration does not Exist,Please try for new number", message(dialog));
        // Pressing the positive button restarts FormActivity and finishes this one, so the user
        // gets an empty form.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(FormActivity.class.getName(), next(form).getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    @Test
    public void resetEmptiesTheFieldAndReloads() throws Exception {
        FormActivity form = openSearch();
        pageFinished(form);
        ((EditText) form.findViewById(R.id.register)).setText("MH12");
        form.findViewById(R.id.btn_reset).performClick();
        // Runs what the reset click posted before the field, the reload URL and the dialog are
        // checked.
        idle();

        assertEquals("", text(form, R.id.register));
        assertEquals("javascript:window.location.reload( true )", shadowOf((WebView) form.findViewById(R.id.webview)).getLastLoadedUrl());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog that reset shows is closed by the next finished-page call.
        pageFinished(form);
        assertFalse(progress.isShowing());
    }

    @Test
    public void resultShowsColumnsStoresTheLookupAndNumbersAround() throws Exception {
        // The number is entered in lower case, but it is stored in upper case ("MH12AB0009"). The
        // neighbour buttons keep the typed case and step the last four digits: 0009 becomes 0010
        // for next and 0008 for previous.
        ResultActivity result = resultFor("mh12ab0009");

        assertEquals("Registration No:\n\nOwner Name:\n\n", text(result, R.id.textview));
        assertEquals("MH12AB0009\n\nA. KUMAR\n\n", text(result, R.id.textview1));
        assertEquals("mh12ab0010", text(result, R.id.btnNext));
        assertEquals("mh12ab0008", text(result, R.id.btnPrev));
        // A found result adds exactly one row to the database, holding the number and the page
        // HTML.
        List<Recent> stored = new DatabaseHandler(result).getData();
        assertEquals(1, stored.size());
        assertEquals("MH12AB0009", stored.get(0).getVehicle_no());
        assertEquals(PANEL, stored.get(0).getHtml());
    }

    @Test
    public void nextSearchesTheNextNumberByItself() throws Exception {
        ResultActivity result = resultFor("MH12AB0009");
        result.findViewById(R.id.btnNext).performClick();
        // The next button opens NextPrevActivity, which searches by itself with no form.
        NextPrevActivity nextPrev = start(next(result));

        assertEquals("MH12AB0010", text(nextPrev, R.id.txtNumber));
        // NextPrevActivity first loads an https page.
        assertTrue(RecordingWebView.loaded.get(RecordingWebView.loaded.size() - 1).startsWith("https://"));
        // The record is cleared so that only loads caused by the finished-page calls are counted.
        RecordingWebView.loaded.clear();
        pageFinished(nextPrev);
        pageFinished(nextPrev);
        // The page finishes twice, but only one search is sent, for "MH12AB0010" split into
        // "MH12AB" and "0010".
        assertEquals(1, searches());
        String all = String.join("\n", RecordingWebView.loaded);
        assertTrue(all.contains("tf_reg_no1').value= 'MH12AB'"));
        assertTrue(all.contains("tf_reg_no2').value= '0010'"));
        assertTrue(all.contains(".click()"));

        answer(nextPrev, PANEL.replace("0009", "0010"));
        answer(nextPrev, PANEL.replace("0009", "0010"));
        Intent intent = next(nextPrev);
        assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("MH12AB0010", intent.getStringExtra("reg"));
        // Two identical answers still open only one result screen.
        assertNull(next(nextPrev));
    }

    @Test
    public void nextNotFoundTryAgainOpensANewSearch() throws Exception {
        ResultActivity result = resultFor("MH12AB0009");
        result.findViewById(R.id.btnPrev).performClick();
        NextPrevActivity nextPrev = start(next(result));
        pageFinished(nextPrev);
        answer(nextPrev, "<td>No record</td>");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Registration does not Exist,Please try for new number", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = next(nextPrev);
        assertEquals(FormActivity.class.getName(), intent.getComponent().getClassName());
        // After a failed neighbour search, trying again opens an empty form with no "number"
        // extra.
        assertFalse(intent.hasExtra("number"));
    }

    @Test
    public void shareSavesThePanelAndOpensAChooser() throws Exception {
        // The share image is written to external storage, so that storage must be reported mounted
        // first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ResultActivity result = resultFor("MH12AB0009");
        result.findViewById(R.id.btnShare).performClick();

        Intent chooser = next(result);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Result", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share intent carries this PNG file by URI. Its non-zero length shows the panel was
        // actually drawn into it.
        File png = new File(Environment.getExternalStorageDirectory(), "rto/share_temp.png");
        assertEquals(Uri.fromFile(png), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/png", share.getType());
        assertTrue(png.length() > 0);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=online.dalvinor.vehicleinfo"));
    }

    @Test
    public void recentLookupsFilterAndOpenTheShownRow() throws Exception {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addRecent(new Recent("MH12AB0009", PANEL));
        db.addRecent(new Recent("DL01C0420", "<table><tr><td>Owner Name:</td><td>B. SINGH</td></tr></table>"));
        MainActivity main = launch();
        ListView recent = main.findViewById(R.id.recent);

        // The filter matches text inside the stored HTML, not only the number: "singh" keeps just
        // the row whose page holds "B. SINGH".
        RulesTest.filter(main, "singh", 1);
        assertEquals("DL01C0420", ((TextView) recent.getChildAt(0).findViewById(R.id.vehicle_no)).getText().toString());
        // Clicking the row shown at position 0 opens that filtered row, not the first stored row.
        recent.performItemClick(recent.getChildAt(0), 0, 0);
        Intent intent = next(main);
        assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("DL01C0420", intent.getStringExtra("reg"));
        ResultActivity result = start(intent);
        // The result screen is built from the stored HTML, so it shows this row's value column.
        assertEquals("B. SINGH\n\n", text(result, R.id.textview1));
    }

    @Test
    public void backClosesEachScreen() throws Exception {
        FormActivity form = openSearch();
        Toolbar toolbar = form.findViewById(R.id.toolbar);
        // The toolbar's navigation button is an ImageButton child, so the loop clicks it without
        // knowing its index.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        assertTrue(form.isFinishing());

        ResultActivity result = resultFor("MH12AB0009");
        // On ResultActivity, the system back press also finishes the screen.
        result.onBackPressed();
        assertTrue(result.isFinishing());
    }
}
