/*
 * Lists the lectures the current student has subscribed to. GetLmsSubscriptionsAsyncTask fetches
 * them from the open LMS server with the stored access token, once on create and again on each
 * swipe-to-refresh. The response is checked in order: server error, empty body, then parsing into
 * LectureSubscriptionDto objects. loadLmsSubscriptions clears the list layout and inflates one row
 * per subscription, showing the photo, the lecture name, the amount paid in money or coins, and a
 * colored status. Each failure path shows a not-found view with its own message instead of rows.
 */
package net.selsavan.eisdigital.lms.act;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.lms.dto.LectureSubscriptionDto;

import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.AmountFormatter;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

/**
 * This activity shows the lectures the student has subscribed to.
 */
public class MySubscriptionsActivity extends AppCompatActivity {
    final String LOG_TAG = "LmsMySubscriptions";

    Context context;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created in initComponents and reused for every row inflated in loadLmsSubscriptions.
     */
    LayoutInflater inflater;
    LinearLayout linLayoutLmsSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_subscriptions);
        context = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        initComponents();

        // Clears the list before the first load; loadLmsSubscriptions clears it again itself, so
        // refreshes need no extra step here.
        linLayoutLmsSubscription.removeAllViews();

        new GetLmsSubscriptionsAsyncTask().execute();

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        new GetLmsSubscriptionsAsyncTask().execute();
                    }
                }
        );
    }

    private void initComponents() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        UtilityService.setSwipeRefreshColors(context, swipeRefreshLayout);
        inflater = LayoutInflater.from(context);
        linLayoutLmsSubscription = (LinearLayout) findViewById(R.id.linLayoutLmsSubscription);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Load Contents into layout view dynamically
     */
    private void loadLmsSubscriptions(List<LectureSubscriptionDto> lectureDtos) {
        // Clearing first makes each refresh replace the rows instead of adding a second copy below
        // the old ones.
        linLayoutLmsSubscription.removeAllViews();

        int count = 0;
        for (LectureSubscriptionDto dto : lectureDtos) {
            // Inflated without a parent; the row is attached later by addView at the end of the
            // loop.
            LinearLayout subscriptionLayout = (LinearLayout) inflater.inflate(R.layout.lms_subscription_row, null, false);


            // The photo is loaded only when a path is present; otherwise the row keeps whatever
            // image the row layout defines.
            if (StringUtility.isNotEmpty(dto.getPhotoPath())) {
                ImageView ivLecturePhoto = (ImageView) subscriptionLayout.findViewById(R.id.ivLecturePhoto);
                // The URL is the upload base plus "/" plus the stored path; for example, a path
                // "lec/1.png" gives "<base>/lec/1.png".
                String imagePath = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + dto.getPhotoPath();
                UtilityService.setPictureToImageViewByURL(context, ivLecturePhoto, imagePath, UtilityService.DefImageType.LECTURE);
            }

            TextView tvLectureName = (TextView) subscriptionLayout.findViewById(R.id.tvTitle);
            tvLectureName.setText(dto.getLectureName());

            TextView tvLecturePriceCurrency = (TextView) subscriptionLayout.findViewById(R.id.tvCharge);
            ImageView ivChargeTypeLogo = (ImageView) subscriptionLayout.findViewById(R.id.ivChargeTypeLogo);

            // Money takes precedence: if both charges and coins are above zero, only the charges
            // are shown. If neither is above zero, the amount text and icon stay as the layout
            // defines them.
            if (dto.getPaidCharges() != null && dto.getPaidCharges() > 0) {
                // The amount is converted to double and formatted by AmountFormatter.roundOff
                // before display.
                tvLecturePriceCurrency.setText(AmountFormatter.roundOff(dto.getPaidCharges().doubleValue()));
                tvLecturePriceCurrency.setTextColor(getResources().getColor(R.color.green));

                ivChargeTypeLogo.setImageDrawable(getResources().getDrawable(R.drawable.ic_rupee_green_24dp));
            } else if (dto.getPaidCoins() != null && dto.getPaidCoins() > 0) {
                // Coins are shown as the plain string form of the value, without formatting.
                tvLecturePriceCurrency.setText(dto.getPaidCoins() + "");
                tvLecturePriceCurrency.setTextColor(getResources().getColor(R.color.golden));

                ivChargeTypeLogo.setImageDrawable(getResources().getDrawable(R.drawable.ic_coins_golden_24));
            }

            // This condition used for hide separator for only last list item
            count = count + 1;
            // count is the 1-based position of the current row; with 3 subscriptions, the
            // separator is hidden only on the third row.
            if (count == lectureDtos.size()) {
                subscriptionLayout.findViewById(R.id.mySeparator).setVisibility(View.GONE);
            }

            // Add subscription status to each lecture subscriptions
            TextView tvSubscriptionStatus = (TextView) subscriptionLayout.findViewById(R.id.tvSubscriptionStatus);
            // With a null status, the status view keeps its layout visibility and text.
            if (dto.getStatus() != null) {
                tvSubscriptionStatus.setVisibility(View.VISIBLE);
                tvSubscriptionStatus.setText(dto.getStatus());
                // "Current" in any letter case is shown green, and any other status red.
                if (dto.getStatus().equalsIgnoreCase("Current"))
                    tvSubscriptionStatus.setTextColor(Color.GREEN);
                else
                    tvSubscriptionStatus.setTextColor(Color.RED);
            }

            linLayoutLmsSubscription.addView(subscriptionLayout);
        }
    }


    /**
     * Task to fetch subscribed lecture list from server
     */
    public class GetLmsSubscriptionsAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String controllerUrl = UrlHelper.getOpenLmsUrl(context) + "/open_lms/getStudentSubscribedLecture";
            // No parameters are sent; the server identifies the student from the access token
            // alone.
            return HttpUtil.send(context, controllerUrl, "GET", null, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String jsonResponse) {
            try {
                swipeRefreshLayout.setRefreshing(false);
                if (HttpUtil.hasError(jsonResponse)) {
                    CommonService.addRecordNotFoundView(context, linLayoutLmsSubscription, jsonResponse, "Unable to find subscriptions");
                    return;
                }

                // An empty body is reported as "no subscriptions" rather than as an error, and
                // parsing is skipped.
                if (StringUtility.isEmpty(jsonResponse)) {
                    CommonService.addRecordNotFoundView(context, linLayoutLmsSubscription, "It looks like you are not subscribed any Lecture yet.", "Subscriptions not available");
                    return;
                }

                // It looks everything good, then initialize
                List<LectureSubscriptionDto> dtoList = JsonUtil.jsonToList(jsonResponse, LectureSubscriptionDto.class);
                // A null or empty parsed list gets the same "not subscribed" view as an empty
                // body.
                if (dtoList != null && !dtoList.isEmpty()) {
                    loadLmsSubscriptions(dtoList);
                } else {
                    CommonService.addRecordNotFoundView(context, linLayoutLmsSubscription, "It looks like you are not subscribed any Lecture yet.", "Subscriptions not available");
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e + "");
                // Exceptions from parsing or row building are logged and shown with the error text
                // appended to the message.
                CommonService.addRecordNotFoundView(context, linLayoutLmsSubscription, "Issue while loading subscriptions, Error:" + e.getMessage(), "Unable to load subscriptions");
            }
        }

    }

}
