/*
 * Feeds slider images to a RecyclerView-backed pager: each page loads one image URL with Picasso,
 * and a tap maps the page back to its content item and passes that item to
 * FragmentHomeService.handleClickAction.
 */
package com.selsavan.openlms.dashboard.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.openlms.dto.OpenLmsDashContent;
import com.selsavan.openlms.dto.OpenLmsDashContentItem;
import com.squareup.picasso.Picasso;

import java.util.List;

import net.selsavan.eisdigital.R;

public class ViewPager2Adapter extends RecyclerView.Adapter<ViewPager2Adapter.ViewHolder> {
    private Context ctx;
    /**
     * Image URLs by page; index i must describe the same slide as dtoItems.get(i), since taps look
     * items up by the image's position.
     */
    private String[] images;

    List<OpenLmsDashContentItem> dtoItems;
    FragmentHomeService fragmentHomeService;

    public ViewPager2Adapter(Context ctx, String[] images, OpenLmsDashContent content, FragmentHomeService fragmentHomeService) {
        this.ctx = ctx;
        this.images = images;
        this.fragmentHomeService = fragmentHomeService;
        this.dtoItems = content.getItems();

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.layout_slider_view_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position is stored in the tag on every bind, so a recycled holder's listener reads
        // the page it currently shows rather than the one it was first bound to.
        holder.imageView.setTag(position);
        Picasso.get().load(images[position]).into(holder.imageView);

        holder.imageView.setOnClickListener(view -> {

            ImageView clickedImage = (ImageView) view;
            int clickedPosition = (int) clickedImage.getTag();
            OpenLmsDashContentItem dtoItem = dtoItems.get(clickedPosition);
            fragmentHomeService.handleClickAction(dtoItem, clickedImage);
        });
    }

    @Override
    public int getItemCount() {
        // The page count comes from the image array, not from dtoItems.
        return images.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(@NonNull View viewItem) {
            super(viewItem);
            imageView = viewItem.findViewById(R.id.ivSliderImage);
        }
    }
}
