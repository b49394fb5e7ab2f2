/*
 * Fills library search rows from LibraryBookSearchDto items; each holder looks up its views once,
 * and onBindViewHolder sets all of them for a position. A missing code or author shows "N/A" and a
 * missing category hides the category block. Null quantities count as 0, and the available count
 * is green only when it is above 0. The cover URL is built from the upload access URL and the
 * item's cover path, then stored as a view tag and loaded into the image. An optional position
 * handler is told of each bind.
 */
package net.selsavan.eisdigital.recycler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.library.dto.LibraryBookSearchDto;

import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.adapter.MyRecyclerPositionHandler;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

/**
 * Rows of the library availability search: cover, name, code, author, category, total and
 * available counts. A tap on the cover calls the activity's showImagePopupWindow (set in
 * lib_item_availability_layout), which reads the cover URL from the tag R.id.ivCoverImage.
 */
public class LibItemAvailabilityListAdapter extends RecyclerView.Adapter<LibItemAvailabilityListAdapter.LibItemViewHolder> {

    private MyRecyclerPositionHandler myRecyclerPositionHandler;
    Context context;
    List<LibraryBookSearchDto> list;

    public LibItemAvailabilityListAdapter(Context context, List<LibraryBookSearchDto> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public LibItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_item_availability_layout, parent, false);
        return new LibItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LibItemViewHolder holder, int position) {
        LibraryBookSearchDto dto = list.get(position);

        holder.tvBookName.setText(dto.getItemName());
        holder.tvItemCode.setText(StringUtility.isEmpty(dto.getItemCode()) ? "N/A" : dto.getItemCode());
        holder.tvAuthor.setText(StringUtility.isEmpty(dto.getAuthor()) ? "N/A" : dto.getAuthor());

        // The else branch must hide the block explicitly, because a recycled row may still show
        // the category of the item it held before.
        if (StringUtility.isNotEmpty(dto.getCategory())) {
            holder.layoutCategoryName.setVisibility(View.VISIBLE);
            holder.tvCategory.setText(dto.getCategory());
        } else {
            holder.layoutCategoryName.setVisibility(View.GONE);
        }

        // Null quantities are replaced before unboxing, which would otherwise throw. For example,
        // a null total with 3 available shows "0" and a green "3".
        int total = dto.getTotalQuantity() == null ? 0 : dto.getTotalQuantity();
        int available = dto.getAvailableQuantity() == null ? 0 : dto.getAvailableQuantity();
        // Concatenating with "" passes a String; handing setText a bare int would make it look up
        // a string resource with that id instead.
        holder.tvCount.setText("" + total);
        holder.tvAvailable.setText("" + available);
        holder.tvAvailable.setTextColor(context.getResources().getColor(available > 0 ? R.color.green : R.color.danger));

        // The tag holds the full cover URL, or null when the item has no cover.
        String coverUrl = null;
        // For a cover path "a.jpg" the URL is the upload access URL followed by "/a.jpg"; without
        // a path it stays null.
        if (StringUtility.isNotEmpty(dto.getItemCoverPath())) {
            coverUrl = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + dto.getItemCoverPath();
        }
        // The tag is set on every bind, even to null, so a recycled row never keeps the cover URL
        // of its previous item for the popup.
        holder.ivCoverImage.setTag(R.id.ivCoverImage, coverUrl);
        UtilityService.setPictureToImageViewByURL(context, holder.ivCoverImage, coverUrl, UtilityService.DefImageType.FILE);

        if (myRecyclerPositionHandler != null) {
            myRecyclerPositionHandler.newRowAdded(position, getItemCount());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setMyRecyclerPositionHandler(MyRecyclerPositionHandler myRecyclerPositionHandler) {
        this.myRecyclerPositionHandler = myRecyclerPositionHandler;
    }

    class LibItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCoverImage;
        TextView tvBookName;
        TextView tvItemCode;
        TextView tvAuthor;
        View layoutCategoryName;
        TextView tvCategory;
        TextView tvCount;
        TextView tvAvailable;

        LibItemViewHolder(View itemView) {
            super(itemView);
            ivCoverImage = itemView.findViewById(R.id.ivCoverImage);
            tvBookName = itemView.findViewById(R.id.tvBookName);
            tvItemCode = itemView.findViewById(R.id.tvItemCode);
            // The author text goes into the view with id tvDescription and the category into
            // tvLabelName, so a change to those layout ids must be matched here.
            tvAuthor = itemView.findViewById(R.id.tvDescription);
            layoutCategoryName = itemView.findViewById(R.id.layoutCategoryName);
            tvCategory = itemView.findViewById(R.id.tvLabelName);
            tvCount = itemView.findViewById(R.id.tvCount);
            tvAvailable = itemView.findViewById(R.id.tvAvailable);
        }
    }
}
