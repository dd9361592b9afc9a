/*
 * Takes a registration number from the user, types it into a status web page loaded in a WebView,
 * clicks the page's search button by script, and waits for the page to report back through a
 * JavaScript bridge. onCreate wires the buttons, shows a progress dialog and loads the page. A
 * Submit click splits the number into a head and a four-character tail, checks them and calls
 * onSubmit. onSubmit sets isSubmitClicked and registrationNum, which getFinalResult, called from
 * page script, reads to decide between opening ResultActivity and showing a not-found dialog.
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
import android.text.TextUtils;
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
import android.widget.Toast;

import java.util.Locale;

public class FormActivity extends AppCompatActivity {

    private static final int REQ_OCR = 11;
    TextView text;
    String st1;
    String st2;
    Button btn_submit, btn_ok, btn_resend;
    ImageView  btn_reset;
    Toolbar toolbar;
    EditText etRegister;
    private WebView webView;
    /**
     * Loaded once in onCreate; its form fields are the ones onSubmit fills.
     */
    String url = "https://parivahan.gov.in/rcdlstatus/?pur_cd=102";
    /**
     * Set in onSubmit and cleared on the first matching result; while it is false, getFinalResult
     * ignores calls from the page.
     */
    boolean isSubmitClicked = false;
    private String registrationNum;
    private static CountDownTimer countDownTimer;
    boolean check;
    private final int HOME_DISPLAY_LENGTH = 5000;
    /**
     * Adds a DOMSubtreeModified listener to body, so every DOM change under body calls
     * jsObject.getFinalResult with the current HTML of the result panel; one search can produce
     * many calls.
     */
    private String finalResultScript = "javascript:(function(){var count=0;\n" +
            "document.getElementsByTagName('body')[0].addEventListener('DOMSubtreeModified', function(e) {\n" +
            "jsObject.getFinalResult(document.getElementById('form_rcdl:pnl_show').innerHTML); }, false);})();";
    private ProgressDialog progressDialog;
    private AdmobApplication admobApp;
    /**
     * Written by onReceivedHttpError: true after a 503 status, false after any other HTTP error
     * status.
     */
    boolean error=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The Up arrow is shown, and its click is routed to onBackPressed below instead of to a
        // parent activity.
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
        etRegister = findViewById(R.id.register);
        webView = findViewById(R.id.webview);
        btn_submit = findViewById(R.id.btn_submit);
        btn_reset = findViewById(R.id.btn_reset);
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears the input and reloads the current page, and the dialog stays up
                // until onPageFinished dismisses it.
                etRegister.setText("");
                webView.loadUrl("javascript:window.location.reload( true )");
                progressDialog.show();

            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // st1 and regNum start as the same text; st1 is cut down to the head below, while
                // regNum keeps the full input for the length check.
                st1 = etRegister.getText().toString();
                String regNum = etRegister.getText().toString();

                if (TextUtils.isEmpty(st1)) {
                    etRegister.setError("Enter Registration No.");
                    etRegister.requestFocus();
                } else if (st1.length() < 4) {
                    // too short to split off the four-digit number part
                    Toast.makeText(FormActivity.this, "Invalid Registration No.", Toast.LENGTH_SHORT).show();
                } else {
                    // Example: "AB12CD3456" gives st2 "3456" and st1 "AB12CD"; the full length 10
                    // is within 7 to 10 and "3456" parses, so the search is submitted.
                    st2 = st1.substring(st1.length() - 4);
                    st1 = st1.substring(0, st1.length() - st2.length());
                    // The 7 to 10 length bounds apply to the whole input, not to either part.
                    // The tail passes when it parses as an int; a signed tail such as "-123" also
                    // parses.
                    if (regNum.length() >= 7 && regNum.length() <= 10 && isValidRegister()) {
                        onSubmit(st1, st2);
                        // The dialog stays up until a page finishes loading or a result arrives.
                        progressDialog.show();
                    } else {
                        Toast.makeText(FormActivity.this, "Invalid Registration No.", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        // On a new instance the field is still null, so the dialog is built here.
        // createProgressDialog has already tried to show it, so show is called a second time.
        if (progressDialog == null) {
            progressDialog = createProgressDialog(FormActivity.this);
            progressDialog.show();
        } else {
            progressDialog.show();
        }

        CustomWebViewClient myCustomWebViewClient = new CustomWebViewClient();
        webView.setWebViewClient(myCustomWebViewClient);
        // A 30 percent initial scale with overview mode and a wide viewport fits the whole page on
        // screen; the zoom controls let the user enlarge it.
        webView.setInitialScale(30);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(myCustomWebViewClient);
        webView.setWebChromeClient(new CustomWebChromeClient());
        // An interface added with addJavascriptInterface takes effect from the next page load, so
        // it has to be registered before loadUrl.
        registerObject();
        webView.loadUrl(url);

    }

    private boolean isValidRegister() {
        try {
            // Only the outcome matters; the parsed number is just logged. Example: "3456" gives
            // true, while "34A6" throws and gives false. The result is also kept in the check
            // field.
            int number = Integer.parseInt(st2);
            check = true;
            Log.e("ttttt", " " + check + "............." + number);
        } catch (NumberFormatException e) {
            Log.e("ttttt", " " + e);
            check = false;
        }

        return check;
    }

    class CustomWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void registerObject() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Exposes this activity to page script as window.jsObject; on newer Android versions only
        // @JavascriptInterface methods, here getFinalResult, can be called from script.
        webView.addJavascriptInterface(this, "jsObject");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // submit function
    void onSubmit(String regno1, String regno2) {
        // Three javascript: loads run in order: fill the first field, fill the second, then click.
        // The fields must be set before the click sends the form.
        webView.loadUrl("javascript:(function(){" +
                "document.getElementById('form_rcdl:tf_reg_no1').value= " + jsString(regno1) + ";" + "})();");
        webView.loadUrl("javascript:(function(){" +
                "document.getElementById('form_rcdl:tf_reg_no2').value= " + jsString(regno2) + ";" + "})();");
        isSubmitClicked = true;
        // Finds the button whose id contains the given prefix using the page's own jQuery $, so
        // this relies on the page providing it.
        webView.loadUrl("javascript:(function(){" +
                "document.getElementById($(\"button[id*='form_rcdl:j_idt']\").attr('id')).click();" + "})();");
        // evaluateJavascript exists from KitKat on; older versions run the script through loadUrl.
        // The empty callback discards the script's return value.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl(finalResultScript);
        } else {
            webView.evaluateJavascript(finalResultScript,
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
        }

        // Kept for getFinalResult, which matches its first three characters against the result and
        // passes the full number on to ResultActivity.
        registrationNum = regno1 + regno2;

    }

    private static String jsString(String value) {
        StringBuilder sb = new StringBuilder("'");
        for (int k = 0; k < value.length(); k++) {
            char c = value.charAt(k);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.append("'").toString();
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation stays inside this WebView; returning true tells the WebView the app
            // handled it.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }



        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

            int statusCode = 0;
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


            // Runs after every page finishes loading, the first load and reset reloads included.
            progressDialog.dismiss();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity.
        progressDialog.dismiss();
    }

    /**
     * Runs on the WebView's bridge thread, not the UI thread, so the work that starts the next
     * screen, or shows that the number was not found, is posted with runOnUiThread. Null or empty
     * results are ignored, and so is every call after the first found result of a search.
     */
    @JavascriptInterface
    public void getFinalResult(final String result) {
        if (isSubmitClicked && result != null && result.length() > 0) {
            Log.e("final result", " " + result);

            // A result counts as found when the panel HTML contains the first three characters of
            // registrationNum, ignoring case. Example: "AB12CD3456" looks for "AB1". Any other
            // panel text leads to the not-found dialog.
            if (result.toUpperCase().contains(registrationNum.substring(0, 3).toUpperCase())) {
                // Cleared before posting, so later DOM-change calls from the same page are
                // ignored.
                isSubmitClicked = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        progressDialog.dismiss();
                        final Intent i = new Intent(FormActivity.this, ResultActivity.class);
                        // "ID" carries the panel HTML and "reg" the number; finish removes this
                        // form from the back stack.
                        i.putExtra("ID", result);
                        i.putExtra("reg", registrationNum);
                        startActivity(i);
                        finish();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder alert = new AlertDialog.Builder(FormActivity.this);
                        alert.setMessage("Registration does not Exist,Please try for new number");
                        alert.setCancelable(true);
                        alert.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Try Again starts a new FormActivity and finishes this one, so
                                // the page loads again from scratch.
                                final Intent intent = new Intent(FormActivity.this, FormActivity.class);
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

    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog progressdialog = new ProgressDialog(context);
        try {
            // A BadTokenException from show, raised when the window cannot attach, is swallowed so
            // the dialog is still configured and returned.
            progressdialog.show();
        } catch (WindowManager.BadTokenException e) {

        }

        // Cancelable, so Back closes the dialog without waiting for a result.
        progressdialog.setCancelable(true);
        progressdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressdialog.setContentView(R.layout.progressdialog);

        return progressdialog;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intent.getExtras().getString("num");
    }

}
