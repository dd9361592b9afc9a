/*
 * Loads a vehicle registration status page in a WebView, fills in and submits its form with the
 * number from the "number" extra, and passes the page's result panel HTML on to ResultActivity.
 * When a page finishes loading and no submit is pending, onPageFinished splits the number into
 * everything but its last four characters and its last four, then calls onSubmit. onSubmit runs
 * scripts that set the two fields, click the submit button and attach a DOM listener. That
 * listener reports the result panel to getFinalResult through the jsObject bridge that
 * registerObject sets up. getFinalResult opens ResultActivity when the HTML contains the start of
 * the number, and otherwise offers a retry in FormActivity. The callbacks share isSubmitClicked,
 * which stops the form being submitted again while a result is awaited.
 */
package online.dalvinor.vehicleinfo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class NextPrevActivity extends AppCompatActivity {
    static final private int REQ_OCR = 11;
    private static CountDownTimer countDownTimer;
    String st1, st2;
    boolean check;
    /**
     * The page loaded in onCreate; like every later page load, it reaches onPageFinished, which
     * starts the automatic submit.
     */
    String url = "https://parivahan.gov.in/rcdlstatus/?pur_cd=102";
    /**
     * onSubmit sets this before the click runs, and getFinalResult clears it once a matching
     * result is passed on; onPageFinished only submits while it is false, and getFinalResult
     * ignores reports while it is false.
     */
    boolean isSubmitClicked = false;
    TextView text;
    Toolbar toolbar;
    Button btn_submit;
    EditText etRegister;
    Button btn_resend;
    Button btn_ok;
    ImageView btn_reset;
    private final int HOME_DISPLAY_LENGTH = 5000;
    private AdmobApplication admobApp;
    /**
     * Listens for DOMSubtreeModified on the body, so every change anywhere in the page sends the
     * current inner HTML of the result panel to getFinalResult; one response can therefore be
     * reported several times, including partial or empty content.
     */
    private String finalResultScript = "javascript:(function(){var count=0;\n"
            + "document.getElementsByTagName('body')[0].addEventListener('DOMSubtreeModified', function(e) {\n"
            + "jsObject.getFinalResult(document.getElementById('form_rcdl:pnl_show').innerHTML); }, false);})();";
    /**
     * True after an HTTP error response with status 503, false after an error response with any
     * other status.
     */
    boolean error = false;
    /**
     * onPageFinished splits this, so it must be non-null and at least four characters long by the
     * time a page finishes loading.
     */
    String number = null;
    private WebView webView;
    private ProgressDialog progressDialog;
    /**
     * getFinalResult checks the result against the first three characters of this value and passes
     * it on as "reg"; onSubmit resets it to the two submitted parts joined together.
     */
    private String registrationNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_prev);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        number = getIntent().getStringExtra("number");
        registrationNum = number;
        TextView txtNumber = findViewById(R.id.txtNumber);
        if (number != null) {
            txtNumber.setText(number.toUpperCase());
        }

        webView = findViewById(R.id.webview);
        // The dialog covers the page while it loads; onPageFinished, onDestroy or a passed-on
        // result dismisses it.
        if (progressDialog == null) {
            progressDialog = createProgressDialog(this);
            progressDialog.show();
        } else {
            progressDialog.show();
        }
        CustomWebViewClient myCustomWebViewClient = new CustomWebViewClient();
        webView.setWebViewClient(myCustomWebViewClient);
        // A 30 percent starting zoom, together with overview mode and the wide viewport, fits the
        // full-width page into the view.
        webView.setInitialScale(30);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(myCustomWebViewClient);
        webView.setWebChromeClient(new CustomWebChromeClient());
        // Registered before loadUrl, so the jsObject bridge is present in the page that the later
        // scripts run in.
        registerObject();
        webView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void registerObject() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.addJavascriptInterface(this, "jsObject");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each step is a separate javascript: URL run in the current page. The submit button is found
     * with a jQuery selector on ids containing the form's generated prefix, so the page must
     * provide $. For example, "MH12AB1234" arrives as "MH12AB" and "1234".
     */
    void onSubmit(String regno1, String regno2) {
        webView.loadUrl("javascript:(function(){document.getElementById('form_rcdl:tf_reg_no1').value= '" + escapeForScript(regno1) + "';})();");
        webView.loadUrl("javascript:(function(){document.getElementById('form_rcdl:tf_reg_no2').value= '" + escapeForScript(regno2) + "';})();");
        // Set before the click, because the click can reload the page and that reload's
        // onPageFinished must see a submit as pending.
        isSubmitClicked = true;
        webView.loadUrl("javascript:(function(){"
                + "document.getElementById($(\"button[id*='form_rcdl:j_idt']\").attr('id')).click();})();");
        // evaluateJavascript only exists from KitKat on; older versions run the script as a
        // javascript: URL. The callback ignores the script's value.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl(finalResultScript);
        } else {
            webView.evaluateJavascript(finalResultScript, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
        // Joining the parts again gives the number exactly as typed into the form, e.g. "MH12AB" +
        // "1234" gives "MH12AB1234".
        registrationNum = regno1 + regno2;
    }

    private static String escapeForScript(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialog.dismiss();
    }

    @JavascriptInterface
    public void getFinalResult(final String result) {
        if (isSubmitClicked && result != null && result.length() > 0) {
            Log.e("final result", " " + result);
            if (result.toUpperCase().contains(registrationNum.substring(0,3).toUpperCase())) {
                // Cleared on the calling thread before the UI work is posted, so later DOM reports
                // of the same result are ignored and ResultActivity opens once.
                isSubmitClicked = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Intent intent = new Intent(NextPrevActivity.this, ResultActivity.class);
                        intent.putExtra("ID", result);
                        intent.putExtra("reg", registrationNum);
                        startActivity(intent);
                        finish();
                    }
                });
            } else {
                // isSubmitClicked stays set on this path, so each further non-matching, non-empty
                // report shows another dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder alert = new AlertDialog.Builder(NextPrevActivity.this);
                        alert.setMessage("Registration does not Exist,Please try for new number");
                        alert.setCancelable(true);
                        alert.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(NextPrevActivity.this, FormActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        AlertDialog dialog = alert.create();
                        dialog.show();
                    }
                });
            }
        }
    }

    /**
     * Shows the dialog before setting its content view. If the context's window cannot host it,
     * WindowManager.BadTokenException is caught and the dialog is still configured and returned,
     * just not showing. It is cancelable and has a transparent window background.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog progressdialog = new ProgressDialog(context);
        try {
            progressdialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        progressdialog.setCancelable(true);
        progressdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressdialog.setContentView(R.layout.progressdialog);
        return progressdialog;
    }

    class CustomWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Keeps every navigation inside this WebView and starts the automatic submit after a page
     * load.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the URL in this view and returns true, so the system does not hand the
            // navigation to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            int statusCode;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                statusCode = errorResponse.getStatusCode();
            } else {
                statusCode = errorResponse.getStatusCode();
            }
            if (statusCode == 503) {
                error = true;
            } else {
                error = false;
            }
            Log.d("webview", "[onReceivedHttpError]" + statusCode);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.e("error", "true");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressDialog.dismiss();
            if (!isSubmitClicked) {
                String part1 = number.substring(0, number.length() - 4);
                String part2 = number.substring(number.length() - 4);
                onSubmit(part1, part2);
            }
        }
    }

}
