/*
 * Binds a list of Course objects to RecyclerView rows that show the name, fee and image, and opens
 * the course full view when a row is tapped. Each holder looks up its three views once per
 * inflated row, and onBindViewHolder refills them for every position it is given. The list is kept
 * by reference, so changes to it appear only after the adapter is notified.
 */
package com.selsavan.openlms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.mobile.domain.Course;
import com.selsavan.openlms.service.AppNavigatorOpenLms;

import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.UtilityService;

public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.CourseListViewHolder> {
    Context context;
    List<Course> list;

    public CourseListAdapter(List<Course> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public CourseListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = inflater.inflate(R.layout.layout_course_list_item, viewGroup, false);
        return new CourseListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CourseListViewHolder viewHolder, int index) {
        // Final so the click listener can capture it; each bind sets a new listener, so a recycled
        // row opens its current course and not an earlier one.
        final Course dto = list.get(index);
        viewHolder.tvCourseName.setText(dto.getName());
        viewHolder.tvAmount.setText("" + dto.getFees());

        // Image URL is the upload access base, then "/", then the course's image path, with
        // INST_LOGO passed as the default image type.
        String picUrl = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + dto.getImgPath();
        UtilityService.setPictureToImageViewByURL(context, viewHolder.ivCoursePhoto, picUrl,
                UtilityService.DefImageType.INST_LOGO);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigatorOpenLms.lmsCourseFullviewActivity(context, dto);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size; a null list would throw here.
        return list.size();
    }

    class CourseListViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCourseName;
        public TextView tvAmount;
        public ImageView ivCoursePhoto;

        public CourseListViewHolder(@NonNull View itemView) {
            super(itemView);

            tvCourseName = (TextView) itemView.findViewById(R.id.tvCourseName);
            tvAmount = (TextView) itemView.findViewById(R.id.tvAmount);
            ivCoursePhoto = (ImageView) itemView.findViewById(R.id.ivCoursePhoto);
        }
    }
}
