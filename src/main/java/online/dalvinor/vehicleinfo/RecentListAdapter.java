/*
 * Shows Recent entries as list rows with their vehicle number and filters them by text found in
 * their stored HTML. arrayList is the list currently shown and filterList the full list passed to
 * the constructor; both start as the same list object. CustomFilter builds a matching list on a
 * worker thread, and publishResults makes it the new arrayList. From then on getCount, getItem and
 * getView follow the filtered list, while filterList stays whole.
 */
package online.dalvinor.vehicleinfo;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

public class RecentListAdapter extends ArrayAdapter<Recent> implements Filterable {
    ArrayList<Recent> arrayList;
    Context context;
    int resources;
    /**
     * Holds the entry last bound in getView; it is shared across calls.
     */
    Recent recent;
    CustomFilter filter;
    ArrayList<Recent> youtubearraylist = new ArrayList<>();
    ArrayList<Recent> filterList;

    public RecentListAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<Recent> objects) {
        super(context, resource, objects);
        this.arrayList = objects;
        this.filterList = objects;
        this.context = context;

        resources = resource;


    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Recent getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in; a recycled row keeps its
        // layout and just gets new text.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.custom_list_layout, null, true);

        }

        recent = arrayList.get(position);
        TextView tvhtml = convertView.findViewById(R.id.html);
        TextView tvvehicle_no = convertView.findViewById(R.id.vehicle_no);
        tvvehicle_no.setText(recent.getVehicle_no());


        return convertView;

    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new CustomFilter();

        }
        return filter;
    }

    class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {


            FilterResults result = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                String s = constraint.toString().toUpperCase();
                ArrayList<Recent> filters = new ArrayList<Recent>();

                for (int i = 0; i < filterList.size(); i++) {
                    if (filterList.get(i).getHtml().toUpperCase().contains(s)) {
                        // Matches are added as new Recent objects holding the same two fields.
                        filters.add(new Recent(filterList.get(i).getVehicle_no(), filterList.get(i).getHtml()));

                    }
                }

                result.count = filters.size();
                result.values = filters;
            } else {
                result.count = filterList.size();
                result.values = filterList;

            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the shown list is replaced; filterList is untouched, so clearing the constraint
            // brings every entry back.
            arrayList = (ArrayList<Recent>) results.values;
            notifyDataSetChanged();
        }
    }
}
