/*
 * Feeds a ViewPager2 slider with one image page per URL in the images array. Tapping an image
 * hands the content item at the same index to FragmentHomeService.handleClickAction. Positions in
 * images and in the content's items are assumed to match one to one.
 */
package net.selsavan.eisdigital.student.dashboard.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.openlms.dto.OpenLmsDashContent;
import com.selsavan.openlms.dto.OpenLmsDashContentItem;
import com.squareup.picasso.Picasso;

import java.util.List;

import net.selsavan.eisdigital.R;

public class ViewPager2Adapter extends RecyclerView.Adapter<ViewPager2Adapter.ViewHolder> {
    private String[] images;
    private Context ctx;
    List<OpenLmsDashContentItem> dtoItems;
    FragmentHomeService fragmentHomeService;

    // constructor
    public ViewPager2Adapter(Context ctx, String[] images, OpenLmsDashContent content,
                             FragmentHomeService fragmentHomeService) {
        this.ctx = ctx;
        this.images = images;
        this.fragmentHomeService = fragmentHomeService;
        // Items are read once here; later changes to the content's list are seen only if getItems
        // returns the same list object.
        dtoItems = content.getItems();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        return new ViewHolder(LayoutInflater
                .from(ctx)
                .inflate(R.layout.layout_slider_view_image,
                        parent,
                        false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,
                                 int position) {
        // The position is stored on the view so the click handler reads the position of the page
        // bound most recently, even after the holder is recycled.
        holder.imageView.setTag(position);
        Picasso.get()
                .load(images[position])
                .into(holder.imageView);

        holder.imageView.setOnClickListener((View view) -> {
            ImageView imageView = (ImageView) view;
            int pos = (int) imageView.getTag();
            // Indexes the items by image position, so the items list needs at least as many
            // entries as there are images.
            OpenLmsDashContentItem item = dtoItems.get(pos);
            fragmentHomeService.handleClickAction(item, imageView);
        });
    }

    @Override
    public int getItemCount() {
        // The page count comes from the images alone, not from the items.
        return images.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.ivSliderImage);
        }
    }
}
