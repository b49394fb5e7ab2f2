package net.selsavan.eisdigital.lms.act;

import android.app.Activity;
import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.UtilityService;

/**
 * What the lecture, lecture-list, bookmark and topic screens share: their server call and their
 * swipe-to-reload.
 */
final class LmsScreenHelper {

    private LmsScreenHelper() {
    }

    /**
     * Sends to {eis}/rest/student/&lt;action&gt;, or for the open LMS to {openLms}/open_lms/&lt;action&gt;,
     * with the stored access token.
     */
    static String send(Context context, boolean isOpenLms, String action, String method, Map<String, Object> params) {
        String url = UrlHelper.getEisUrl(context) + "/rest/student/" + action;
        if (isOpenLms) {
            url = UrlHelper.getOpenLmsUrl(context) + "/open_lms/" + action;
        }
        return HttpUtil.send(context, url, method, params, PrefHelper.get(context).getAccessToken());
    }

    /**
     * The screen's swipeRefreshLayout in the app's colours; a swipe runs reload.
     */
    static SwipeRefreshLayout swipeToReload(Activity activity, Runnable reload) {
        SwipeRefreshLayout swipeRefreshLayout = activity.findViewById(R.id.swipeRefreshLayout);
        UtilityService.setSwipeRefreshColors(activity, swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(reload::run);
        return swipeRefreshLayout;
    }
}
