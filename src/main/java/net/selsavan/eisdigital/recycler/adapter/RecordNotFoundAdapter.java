/*
 * Stands in for a list with exactly one row made from a view the caller has already built.
 * getItemCount is fixed at 1, and onCreateViewHolder wraps that same view rather than inflating a
 * new one.
 */
package net.selsavan.eisdigital.recycler.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One-row adapter that shows a prepared "record not found" view (layout_record_not_found, filled
 * by CommonService) in place of a list.
 */
public class RecordNotFoundAdapter extends RecyclerView.Adapter<RecordNotFoundAdapter.RecordNotFoundViewHolder> {

    private final View recordNotFoundView;

    public RecordNotFoundAdapter(View recordNotFoundView) {
        this.recordNotFoundView = recordNotFoundView;
    }

    @Override
    public RecordNotFoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Nothing is inflated or filled here, so the row shows exactly what the caller put into
        // the view.
        return new RecordNotFoundViewHolder(recordNotFoundView);
    }

    @Override
    public void onBindViewHolder(RecordNotFoundViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    static class RecordNotFoundViewHolder extends RecyclerView.ViewHolder {
        RecordNotFoundViewHolder(View itemView) {
            super(itemView);
        }
    }
}
