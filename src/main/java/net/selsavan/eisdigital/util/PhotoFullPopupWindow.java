/*
 * Shows one image full screen in a zoomable PhotoView inside a popup, with optional previous and
 * next paging through a list of image entries. The constructor wires the views, locates the
 * starting image in the list, starts a background load and displays the popup at once. Each page
 * change starts a new GetImageFromUrlAsyncTask that shows a placeholder and spinner, fetches the
 * bitmap off the UI thread, then sets it with a 50x50 copy run through Constants.fastblur as the
 * backdrop. currentIndex is the position that setPageNo writes and onPrev and onNext read.
 */
package net.selsavan.eisdigital.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.palette.graphics.Palette;

import com.selsavan.util.LabelValueBean;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.act.ActivityDirector;
import net.selsavan.eisdigital.base.service.UrlHelper;

public class PhotoFullPopupWindow extends PopupWindow implements View.OnClickListener {

    Context mContext;

    View view;
    PhotoView photoView;
    ProgressBar loading;
    ViewGroup parent;

    ArrayList<LabelValueBean> allImages;
    Button btnNext, btnPrev;
    TextView tvPageNo;
    int currentIndex = 0;

    public PhotoFullPopupWindow(Context context, View parent, String imageUrl, Bitmap imageBitmap, ArrayList<LabelValueBean> allImages) {
        super(((LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_photo_full, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setElevation(5.0f);

        mContext = context;
        view = getContentView();
        this.allImages = allImages;

        photoView = view.findViewById(R.id.image);
        loading = view.findViewById(R.id.loading);
        photoView.setMaximumScale(6);

        // photoView's parent serves as the target for the loading and blurred backgrounds; the
        // caller's parent view is the anchor for showAtLocation.
        this.parent = (ViewGroup) photoView.getParent();

        loading.setVisibility(View.VISIBLE);

        btnNext = view.findViewById(R.id.btnNext);
        btnPrev = view.findViewById(R.id.btnPrev);
        tvPageNo = view.findViewById(R.id.tvPageNo);

        // Picks the first entry whose value is a suffix of imageUrl, so a full URL matches an
        // entry holding a relative path, e.g. .../uploads/a.jpg matches a.jpg. With no match,
        // currentIndex stays 0 and the page label keeps its layout text.
        if (allImages != null && !allImages.isEmpty()) {
            int ind=0;
            for (LabelValueBean bean : allImages) {
                if(imageUrl != null && imageUrl.endsWith(bean.getValue())) {
                    setPageNo(ind);
                    break;
                }
                ind++;
            }

            btnNext.setOnClickListener(this);
            btnPrev.setOnClickListener(this);
        } else {
            // With no list there is nothing to page through, so the paging controls are hidden and
            // their listeners never set.
            btnNext.setVisibility(View.GONE);
            btnPrev.setVisibility(View.GONE);
            tvPageNo.setVisibility(View.GONE);
        }

        ((ImageButton) view.findViewById(R.id.ib_close)).setOnClickListener(this);

        setOutsideTouchable(true);
        setFocusable(true);

        // Dismissal by an outside touch or back press also finishes an ActivityDirector host, as
        // the close button does.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if(mContext instanceof ActivityDirector) {
                    ((Activity)mContext).finish();
                }
            }
        });

        // A bitmap passed in is shown without downloading; otherwise imageUrl is fetched.
        GetImageFromUrlAsyncTask getImageFromUrlAsyncTask = new GetImageFromUrlAsyncTask(imageBitmap, imageUrl);
        getImageFromUrlAsyncTask.execute();

        showAtLocation(parent, Gravity.CENTER, 0, 0);

    }

    private void onPrev() {
        if (currentIndex != 0) {
            loadImage(currentIndex - 1);
        }
    }

    private void onNext() {
        // The page stays put at either end; allImages cannot be null here because these listeners
        // are only set for a non-empty list.
        if (currentIndex < allImages.size() - 1) {
            loadImage(currentIndex + 1);
        }
    }

    private void loadImage(int index) {
        if (index >= 0) {
            LabelValueBean bean = allImages.get(index);
            String imgUrl = bean.getValue();
            // Values not starting with http are treated as relative and joined to the
            // institution's upload URL with a slash, e.g. docs/a.jpg becomes <upload
            // url>/docs/a.jpg. The page number is set before the load so the label moves at once.
            if (!imgUrl.startsWith("http")) {
                imgUrl = UrlHelper.getUploadAccessUrlWithIcode(mContext) + "/" + imgUrl;
            }
            setPageNo(index);
            GetImageFromUrlAsyncTask getImageFromUrlAsyncTask = new GetImageFromUrlAsyncTask(null, imgUrl);
            getImageFromUrlAsyncTask.execute();
        }
    }

    private void setPageNo(int index) {
        currentIndex = index;
        tvPageNo.setText("" + (index + 1));
        // The label is one-based; a button at the end it cannot move past is greyed, text and icon
        // alike, so with a single image both are grey.
        if (index == 0) {
            btnPrev.setTextColor(mContext.getResources().getColor(R.color.gray));
            UtilityService.setButtonDrawableColor(btnPrev, mContext.getResources().getColor(R.color.gray));
        } else {
            btnPrev.setTextColor(mContext.getResources().getColor(R.color.white));
            UtilityService.setButtonDrawableColor(btnPrev, mContext.getResources().getColor(R.color.white));
        }
        if (index == allImages.size() - 1) {
            btnNext.setTextColor(mContext.getResources().getColor(R.color.gray));
            UtilityService.setButtonDrawableColor(btnNext, mContext.getResources().getColor(R.color.gray));
        } else {
            btnNext.setTextColor(mContext.getResources().getColor(R.color.white));
            UtilityService.setButtonDrawableColor(btnNext, mContext.getResources().getColor(R.color.white));
        }
    }


    public void onPalette(Palette palette) {
        if (null != palette) {
            // Colours the PhotoView's grandparent, one level above the view the loading task
            // paints, with the palette's dark vibrant colour, or grey if the palette has none.
            ViewGroup parent = (ViewGroup) photoView.getParent().getParent();
            parent.setBackgroundColor(palette.getDarkVibrantColor(Color.GRAY));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_close:
                dismiss();
                if (mContext instanceof ActivityDirector) {
                    ((Activity) mContext).finish();
                }
                break;
            case R.id.btnPrev:
                onPrev();
                break;
            case R.id.btnNext:
                onNext();
                break;
        }
    }

    private class GetImageFromUrlAsyncTask extends AsyncTask<Void, Void, String> {
        Bitmap bitmap;
        String imageUrl;

        public GetImageFromUrlAsyncTask(Bitmap bitmap, String imageUrl) {
            this.bitmap = bitmap;
            this.imageUrl = imageUrl;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the fetch, replacing the previous backdrop and image
            // with white, the placeholder thumbnail and the spinner.
            parent.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            photoView.setImageDrawable(mContext.getDrawable(R.drawable.image_file_default_thumbnail));
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            String response = "";
            try {

                // Fetches only when no bitmap was handed in; getBitmapByUrl catches its own
                // failures and returns null, which onPostExecute treats as a failed load.
                if (bitmap == null && StringUtility.isNotEmpty(imageUrl)) {
                    bitmap = ImageUtility.getBitmapByUrl(imageUrl);
                }
                response = "SUCCESS";

            } catch (Exception e) {
                response = "ERROR: " + e.getMessage();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {

            // The response string is not consulted; success depends only on whether a bitmap
            // exists. Shrinking to 50x50 first means Constants.fastblur works on 2,500 pixels
            // whatever the image size.
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), Constants.fastblur(Bitmap.createScaledBitmap(bitmap, 50, 50, true)));
                parent.setBackground(drawable);

                photoView.setImageBitmap(bitmap);
            } else {
                Toast.makeText(mContext, "Failed to load image", Toast.LENGTH_SHORT).show();
            }
            loading.setVisibility(View.GONE);
        }
    }
}
