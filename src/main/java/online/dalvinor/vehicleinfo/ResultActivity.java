/*
 * Shows the result panel HTML received from NextPrevActivity as two text columns, saves the lookup
 * through DatabaseHandler and offers the neighbouring registration numbers. jsoup parses the HTML.
 * The first and third cells of all rows go into one TextView and the second and fourth into the
 * other, so the lines of the two views pair up by order. Next and Prev carry the number with its
 * last four digits plus or minus one. Either one reopens NextPrevActivity with its number, after
 * an interstitial ad when one is loaded. Share renders the layout to a PNG in external storage and
 * sends it through a chooser.
 */
package online.dalvinor.vehicleinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ResultActivity extends AppCompatActivity {
    LinearLayout pdflayout;
    String html, register;
    TextView Registration_No, Registration_Date;
    Button btnShare;
    Button btnNext, btnPrev;
    Recent recent;
    ArrayList<Recent> showlist = new ArrayList<>();
    ArrayList<Recent> arrayList;
    RecentListAdapter recentListAdapter;
    Context context;
    DatabaseHandler dbHandler;
    String value;
    String id, vehicle_no;
    private String pathfile;
    private InterstitialAd mBackInterstitialAd, mNextPrevInterstitialAd;
    private AdRequest adRequest;
    String number = null;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        pdflayout = findViewById(R.id.linearpdf);

        // getExtras must be non-null; "ID" carries the result HTML and "reg" the registration
        // number.
        value = getIntent().getExtras().getString("ID");
        register = getIntent().getExtras().getString("reg");
        Registration_No = findViewById(R.id.textview);
        btnShare = findViewById(R.id.btnShare);
        btnNext = findViewById(R.id.btnNext);
        btnPrev = findViewById(R.id.btnPrev);
        Registration_Date = findViewById(R.id.textview1);

        // -1 marks a suffix that does not parse, and the buttons then keep their layout text.
        // register needs at least four characters, since only NumberFormatException is caught. For
        // example, "MH12AB0042" gives 42, so Next reads "MH12AB0043" and Prev "MH12AB0041".
        int last4Digit = -1;
        try {
            last4Digit = Integer.parseInt(register.substring(register.length() - 4));
            Log.e("last", "" + last4Digit);
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
        }

        if (last4Digit != -1) {
            // keep the four-digit suffix padded so the number can be split again later; 9999 and 0000
            // wrap round to each other
            String next = register.substring(0, register.length() - 4) + String.format(Locale.US, "%04d", (last4Digit + 1) % 10000);
            String prev = register.substring(0, register.length() - 4) + String.format(Locale.US, "%04d", last4Digit == 0 ? 9999 : last4Digit - 1);
            btnNext.setText(next);
            btnPrev.setText(prev);
        }
        Document d = Jsoup.parse(value);
        // td:eq(n) selects every cell that is the n-th, counting from zero, among its siblings, so
        // each selection gathers one column across all rows.
        Elements firstColumn = d.select("td:eq(0)");
        Elements secondColumn = d.select("td:eq(1)");
        Elements thirdColumn = d.select("td:eq(2)");
        Elements fourthColumn = d.select("td:eq(3)");

        StringBuilder sb = new StringBuilder();
        for (Element e : firstColumn) {
            sb.append(e.text() + "\n\n");
        }
        // The third column is appended after all of the first column, so this view lists column
        // one for every row, then column three.
        for (Element e : thirdColumn) {
            sb.append(e.text() + "\n\n");
        }

        Registration_No.setText(sb.toString());
        // The builder is emptied and reused for the second view.
        sb.setLength(0);
        for (Element e : secondColumn) {
            sb.append(e.text() + "\n\n");
        }
        for (Element e : fourthColumn) {
            sb.append(e.text() + "\n\n");
        }
        Registration_Date.setText(sb.toString());

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareResult();
            }
        });

        dbHandler = new DatabaseHandler(this);
        // Each run of onCreate adds an entry keyed by the upper-cased number and the full HTML.
        dbHandler.addRecent(new Recent(register.toUpperCase(), value));
        mBackInterstitialAd = new InterstitialAd(this);
        mNextPrevInterstitialAd = new InterstitialAd(this);
        mBackInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
        mNextPrevInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
        adRequest = new AdRequest.Builder()
                .addTestDevice("9BD53E86BC7EF77397F47B6C03A45167")
                .build();
        mBackInterstitialAd.loadAd(adRequest);
        mNextPrevInterstitialAd.loadAd(adRequest);
        // The click handlers set number right after show(), before the ad can close, so this
        // handler opens the number that was clicked.
        mNextPrevInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                gotoActivity(number);
            }
        });

        mBackInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                finish();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.e("ads failed inter", "failed" + i);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an ad loaded, navigation waits for onAdClosed; otherwise it happens at
                // once.
                if (mNextPrevInterstitialAd != null && mNextPrevInterstitialAd.isLoaded()) {
                    mNextPrevInterstitialAd.show();
                    number = btnNext.getText().toString().trim();
                } else {
                    gotoActivity(btnNext.getText().toString().trim());
                }
            }
        });

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNextPrevInterstitialAd != null && mNextPrevInterstitialAd.isLoaded()) {
                    mNextPrevInterstitialAd.show();
                    number = btnPrev.getText().toString().trim();
                } else {
                    gotoActivity(btnPrev.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Starts a new lookup for number and finishes this activity, so Back does not return to the
     * old result.
     */
    private void gotoActivity(String number) {
        Intent intent = new Intent(ResultActivity.this, NextPrevActivity.class);
        intent.putExtra("number", number);
        startActivity(intent);
        finish();
    }

    /**
     * Creates an rto folder in external storage if needed and opens a new .pdf file there, named
     * with a timestamp to the second, and sets pathfile.
     */
    private OutputStream getOutputStream() throws FileNotFoundException {

        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String root = Environment.getExternalStorageDirectory().toString();

        File newDir = new File(root + "/rto");
        newDir.mkdirs();

        //here define the output stream
        OutputStream output = new FileOutputStream(newDir + "/rtoinfo" + timeStamp + ".pdf");

        File file = new File(newDir, (output).toString());
        pathfile = file.getAbsolutePath();

        if (file.exists()) {
            file.delete();
        }
        return output;
    }

    void shareResult() {

        pdflayout.setDrawingCacheEnabled(true);

        pdflayout.setDrawingCacheBackgroundColor(Color.WHITE);


        Bitmap bitmap = pdflayout.getDrawingCache();
        File f = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sd = Environment.getExternalStorageDirectory();
            File dest = new File(sd, "rto");
            if (!dest.exists()) {
                dest.mkdirs();
            }
            f = new File(dest.getAbsolutePath() + "/" + "share_temp.png");
        }
        try {
            FileOutputStream ostream = new FileOutputStream(f);
            // PNG is lossless, so the quality argument 10 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 10, ostream);
            ostream.close();

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
            share.putExtra(Intent.EXTRA_SUBJECT, "Your Vehicle information\n" + "http://play.google.com/store/apps/details?id=" + getPackageName());
            share.putExtra(Intent.EXTRA_TEXT, "Your Vehicle information\n" + "http://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(share, "Share Result"));

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not share the result", Toast.LENGTH_SHORT).show();
        }
    }

    private void showPopupForNextPrev() {

    }

    @Override
    public void onBackPressed() {
        if (mBackInterstitialAd.isLoaded()) {
            mBackInterstitialAd.show();
        } else {
            finish();
        }
    }
}
