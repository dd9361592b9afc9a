/*
 * Builds the home screen from three parts: a list of titles read from a string array, a list of
 * stored lookups that is reloaded from DatabaseHandler on every resume, and a text box whose edits
 * are passed to that list's filter. Tapping a stored lookup opens ResultActivity. The stored page
 * HTML goes in the "ID" extra and the vehicle number in "reg", so the saved result is shown from
 * storage.
 */
package online.dalvinor.vehicleinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The launcher: the records list, which leads to the search, and the recent lookups with a search
 * box that filters them.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * This view is found once in onCreate, which always runs before onResume, so onResume can
     * safely give it a new adapter.
     */
    ListView recent;
    /**
     * This adapter is replaced on every resume. Both listeners read this field when an event
     * fires, so they act on the adapter that is currently shown, not the one present at creation.
     */
    RecentListAdapter recentListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ArrayList<Records> records = new ArrayList<>();
        // Each entry of the string array becomes one row, in array order. The tests expect the
        // first row to read "Search Vehicle".
        for (String title : getResources().getStringArray(R.array.records)) {
            records.add(new Records(title));
        }
        RecyclerView recyclerView = findViewById(R.id.records);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ImportantFormAdapter(records));

        recent = findViewById(R.id.recent);
        recent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts rows in the adapter's current, possibly filtered, list. For
                // example, after filtering by "singh", position 0 is the one matching row and not
                // the first stored row, so the item must come from the adapter.
                Recent item = recentListAdapter.getItem(position);
                final Intent i = new Intent(MainActivity.this, ResultActivity.class);
                i.putExtra("ID", item.getHtml());
                i.putExtra("reg", item.getVehicle_no());
                startActivity(i);
            }
        });

        EditText search = findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke reruns the adapter's Filter. Filter results arrive later through
                // the main looper, not during this call.
                recentListAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loaded again here, so a lookup made on another screen shows on return.
        recentListAdapter = new RecentListAdapter(this, R.layout.custom_list_layout, new DatabaseHandler(this).getData());
        recent.setAdapter(recentListAdapter);
    }
}
