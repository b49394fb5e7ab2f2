/*
 * Shows a "record not found" panel inside four kinds of container. Each overload inflates
 * layout_record_not_found and fills its detail and title text views; an empty text becomes "". The
 * panel is then installed according to the container type. LinearLayout and RelativeLayout have
 * their children replaced. A ListView gets a one-row ArrayAdapter that returns the panel. A
 * RecyclerView gets a RecordNotFoundAdapter after its recycled-view pool is cleared.
 */
package net.selsavan.eisdigital.base.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.recycler.adapter.RecordNotFoundAdapter;
import net.selsavan.eisdigital.util.StringUtility;

public class CommonService {

    public static void addRecordNotFoundView(Context context, LinearLayout container, String detailText, String titleText) {
        // The panel is inflated with a null parent and attachToRoot false, so it is not attached
        // anywhere yet. The container receives it at the end of the method.
        LinearLayout subContainer = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.layout_record_not_found, null, false);

        TextView details = (TextView) subContainer.findViewById(R.id.recordNotFoundDetailsTxt);
        // Null or empty text is written as "", so any sample text in the layout XML never shows.
        if(StringUtility.isNotEmpty(detailText)){
            details.setText(detailText);
        } else {
            details.setText("");
        }
        if(StringUtility.isNotEmpty(titleText)){
            TextView subHeading = (TextView) subContainer.findViewById(R.id.recordNotFoundTxt);
            subHeading.setText(titleText);
        } else {
            TextView subHeading = (TextView) subContainer.findViewById(R.id.recordNotFoundTxt);
            subHeading.setText("");
        }

        // Existing children are removed first, so the panel replaces the list content instead of
        // being appended below it.
        container.removeAllViews();
        container.addView(subContainer);
    }

    public static void addRecordNotFoundView(Context context, ListView container, String detailText, String titleText) {
        LinearLayout subContainer = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.layout_record_not_found, null, false);

        TextView details = (TextView) subContainer.findViewById(R.id.recordNotFoundDetailsTxt);
        if(StringUtility.isNotEmpty(detailText)){
            details.setText(detailText);
        } else {
            details.setText("");
        }
        if(StringUtility.isNotEmpty(titleText)){
            TextView subHeading = (TextView) subContainer.findViewById(R.id.recordNotFoundTxt);
            subHeading.setText(titleText);
        } else {
            TextView subHeading = (TextView) subContainer.findViewById(R.id.recordNotFoundTxt);
            subHeading.setText("");
        }

        // The ArrayAdapter takes its row count from this list. One entry gives exactly one row.
        // The string itself is never displayed, because getView returns the panel.
        List<String> titles = new ArrayList<>();
        titles.add("Record not found");

        container.setAdapter(new AdapterRecordNotFound(context, titles, subContainer));
    }

    public static void addRecordNotFoundView(Context context, RecyclerView container, String detailText, String titleText) {
        LinearLayout subContainer = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.layout_record_not_found, null, false);
        // Explicit parameters are set here: full width and wrap-content height. Otherwise the
        // panel, inflated without a parent, has no layout parameters of its own when the
        // RecyclerView adds it.
        subContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView details = (TextView) subContainer.findViewById(R.id.recordNotFoundDetailsTxt);
        if(StringUtility.isNotEmpty(detailText)){
            details.setText(detailText);
        } else {
            details.setText("");
        }
        TextView subHeading = (TextView) subContainer.findViewById(R.id.recordNotFoundTxt);
        if(StringUtility.isNotEmpty(titleText)){
            subHeading.setText(titleText);
        } else {
            subHeading.setText("");
        }

        // Cached views from the previous adapter are dropped before the swap, so they are not
        // offered to the new adapter.
        container.getRecycledViewPool().clear();
        container.setAdapter(new RecordNotFoundAdapter(subContainer));
    }

    public static void addRecordNotFoundView(Context context, RelativeLayout container, String detailText, String titleText) {
        LinearLayout subContainer = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.layout_record_not_found, null, false);

        TextView details = (TextView) subContainer.findViewById(R.id.recordNotFoundDetailsTxt);
        if(StringUtility.isNotEmpty(detailText)){
            details.setText(detailText);
        } else {
            details.setText("");
        }
        if(StringUtility.isNotEmpty(titleText)){
            TextView subHeading = (TextView) subContainer.findViewById(R.id.recordNotFoundTxt);
            subHeading.setText(titleText);
        } else {
            TextView subHeading = (TextView) subContainer.findViewById(R.id.recordNotFoundTxt);
            subHeading.setText("");
        }

        container.removeAllViews();
        container.addView(subContainer);
    }


    /**
     * Resource id -1 is passed to ArrayAdapter because getView is overridden and never inflates a
     * row from a resource id. The context field is stored but getView does not read it.
     */
    static class AdapterRecordNotFound extends ArrayAdapter<String> {
        private final Context context;
        private LinearLayout linearLayout;

        public AdapterRecordNotFound(Context context, List<String> values, LinearLayout linearLayout) {
            super(context, -1, values);
            this.context = context;
            this.linearLayout = linearLayout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Every position and any convertView get the same panel instance. This works with the
            // one-item list built above, since a view can have only one parent at a time.
            return linearLayout;
        }
    }
}
