/*
 * Binds a list of Records to RecyclerView rows, each showing the record's title. The list sits in
 * a static field, so every adapter instance shows whichever list was last passed to a constructor.
 * Clicks are handled in the ViewHolder and depend only on the row's position, not on the bound
 * record.
 */
package online.dalvinor.vehicleinfo;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows Records titles. Tapping a row opens FormActivity with an "ID" extra chosen by the
 * row's position.
 */
public class ImportantFormAdapter extends
        RecyclerView.Adapter<ImportantFormAdapter.ViewHolder> {

    /**
     * Replaced on each constructor call; getItemCount and onBindViewHolder both read it.
     */
    private static ArrayList<Records> dataSet;


    public ImportantFormAdapter(ArrayList<Records> data) {
        dataSet = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so layout params from the row's XML root are not resolved
        // against the RecyclerView.
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_layout, null);

        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Records record = dataSet.get(i);
        viewHolder.tvTitle.setText(record.getTitle());
        // The click handler below goes by position, not by this field.
        viewHolder.record = record;
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public Records record;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            tvTitle = itemLayoutView
                    .findViewById(R.id.tvVersionName);

            itemLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Positions 0 to 3 send IDs "1" to "4". Any other position gets "5", including
                    // NO_POSITION (-1) when the holder is no longer bound. Example: the fifth row,
                    // position 4, sends "5".
                    switch (getAdapterPosition()) {
                        case 0: {
                            final Intent i = new Intent(v.getContext(), FormActivity.class);
                            i.putExtra("ID", "1");
                            v.getContext().startActivity(i);
                            break;
                        }
                        case 1: {
                            final Intent i1 = new Intent(v.getContext(), FormActivity.class);
                            i1.putExtra("ID", "2");
                            v.getContext().startActivity(i1);
                            break;
                        }
                        case 2: {
                            final Intent i2 = new Intent(v.getContext(), FormActivity.class);
                            i2.putExtra("ID", "3");
                            v.getContext().startActivity(i2);
                            break;
                        }
                        case 3: {
                            final Intent i3 = new Intent(v.getContext(), FormActivity.class);
                            i3.putExtra("ID", "4");
                            v.getContext().startActivity(i3);
                            break;

                        }
                        default:{
                            final Intent i3 = new Intent(v.getContext(), FormActivity.class);
                            i3.putExtra("ID", "5");
                            v.getContext().startActivity(i3);
                            break;
                        }
                    }
                }
            });
        }
    }
}
