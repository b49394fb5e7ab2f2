/*
 * Static helpers that build an explicit Intent for one screen, optionally attach an extra, and
 * start it from the caller's Context. Each call is independent and keeps no state. Some helpers
 * catch exceptions and only log them, and one also shows a toast, while others let failures reach
 * the caller.
 */
package com.selsavan.openlms.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.selsavan.mobile.domain.Course;
import com.selsavan.openlms.act.ChooseGoalActivity;
import com.selsavan.openlms.act.CourseFullviewActivity;
import com.selsavan.openlms.act.CourseListActivity;
import com.selsavan.openlms.act.RegistrationFormActivity;
import com.selsavan.openlms.dashboard.DashboardActivity;

import net.selsavan.eisdigital.lms.act.BookmarkListActivity;
import net.selsavan.eisdigital.lms.act.MySubscriptionsActivity;

public class AppNavigatorOpenLms {
    static final String LOG_TAG = "AppNav_OpenLMS";

    /**
     * CLEAR_TOP removes activities above an existing dashboard instance, and NEW_TASK lets the
     * start happen from a non-Activity context. The cast then requires an Activity, and it fails
     * only after the new screen has already been started.
     */
    public static void dashboard(Context context) {
        Intent intent = new Intent(context, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ((Activity)context).finish();
    }

    /**
     * Unlike most helpers here, there is no try/catch, so a failed start propagates to the caller.
     */
    public static void courses(Context context) {
        Intent intent = new Intent(context, CourseListActivity.class);
        context.startActivity(intent);
    }

    /**
     * The course travels under the "course" key. On failure, the error is logged and a short toast
     * is the only feedback the user gets.
     */
    public static void lmsCourseFullviewActivity(Context context,Course lmsCourse) {
        try {
            Intent intent = new Intent(context, CourseFullviewActivity.class);
            intent.putExtra("course", lmsCourse);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    public static void chooseGoal(Context context) {
        Intent intent = new Intent(context, ChooseGoalActivity.class);
        context.startActivity(intent);
    }

    /**
     * Errors are only logged, so a failed start leaves the user on the current screen with no
     * message.
     */
    public static void mySubscription(Context context) {
        try{
            Intent intent = new Intent(context, MySubscriptionsActivity.class);
            context.startActivity(intent);
        }catch (Exception e){
            Log.e(LOG_TAG,e.getMessage());
        }
    }

    public static void bookmarkList(Context context) {
        try{
            Intent intent = new Intent(context, BookmarkListActivity.class);
            // The "isOpenLms" flag is always true from this helper, so the receiving screen can
            // tell where the call came from.
            intent.putExtra("isOpenLms",true);
            context.startActivity(intent);
        }catch (Exception e){
            Log.e(LOG_TAG,e.getMessage());
        }
    }

    public static void registration(Context context, Course course){
        try{
            Intent intent = new Intent(context, RegistrationFormActivity.class);
            // The receiving form reads the course under the "selectedCourse" key, not the "course"
            // key used elsewhere.
            intent.putExtra("selectedCourse",course);
            context.startActivity(intent);
        }catch (Exception e){
            Log.e(LOG_TAG,e.getMessage());
        }
    }
}
