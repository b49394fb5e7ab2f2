/*
 * Static Android helpers shared by screens: app version text, keypad-style cursor and text editing
 * on an EditText, soft-keyboard control, image loading with fallback drawables, HTML in a WebView,
 * and filling the drawer header and footer from values stored through PrefHelper. Most methods are
 * static and take the Context they need, while generateVideoLibAccessToken and
 * getImageDrawableByExtention read the instance field, so they need an object built with the
 * Context constructor. The keypad methods all read the selection start, rebuild or move within the
 * text, then set the selection again. Deep-link ids and access tokens go through AESEncryptor with
 * the same key resource.
 */
package net.selsavan.eisdigital.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvevo.brand.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.Set;

import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.AppNavigatorLib;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.enums.ConfigFormName;
import net.selsavan.eisdigital.enums.ConfigPropName;

public class UtilityService {

    private static final String LOG_TAG = "EISDig_UtilService";

    /**
     * Used only by the instance methods; it stays null when the no-argument constructor is used.
     */
    Context context;
    public static final String COLOR_CODE_SUCCESS = "#008000";
    public static final String COLOR_CODE_FAILED = "#ce0000";
    public static final String COLOR_CODE_PARTIAL_CORRECT = "#000080";

    public UtilityService(Context context) {
        this.context = context;
    }

    public UtilityService() {

    }

    /**
     * Appends the version code to the version name with a dot, so name "2.3" and code 45 give
     * "2.3.45"; if the package lookup fails the empty string is returned.
     */
    public static String getDisplayVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            versionName += "." + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns only the version name, or the empty string when the package lookup throws
     * NameNotFoundException.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Focus is requested first so the new selection applies to the field the user sees as active.
     */
    public static void setCursorAtEnd(EditText editText) {
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
    }

    /**
     * Moves the cursor one place right, staying put at the end: with "abc" a cursor at 1 goes to
     * 2, and a cursor at 3 stays at 3.
     */
    public static void setCursorRight(EditText editText) {
        editText.requestFocus();

        //get the entered string
        int strLength = editText.getText().length();
        // Empty text returns before the selection is read, so nothing is moved.
        if (strLength == 0) return;

        //get the current cursor-position
        int cursorPos = editText.getSelectionStart();

        //move it one right, if there is space
        if (strLength > cursorPos) {
            editText.setSelection(cursorPos + 1);
        } else editText.setSelection(cursorPos);
    }

    /**
     * Moves the cursor one place left; at position 0 the selection is left unchanged.
     */
    public static void setCursorLeft(EditText editText) {
        editText.requestFocus();

        //get the entered string
        int strLength = editText.getText().length();
        if (strLength == 0) return;

        int cursorPos = editText.getSelectionStart();

        //move it one left, if there is space
        int leftSpace = cursorPos - 1;
        if (leftSpace >= 0) editText.setSelection(cursorPos - 1);
    }

    /**
     * Emulates a backspace key: with "abcd" and the cursor at 2, index 1 ('b') is removed, giving
     * "acd" with the cursor at 1.
     */
    public static void removeCharAsBackspace(EditText editText) {
        editText.requestFocus();

        //get the entered string
        int strLength = editText.getText().length();
        if (strLength == 0) return;

        // A cursor at 0 has nothing before it to delete, so the method returns without changes.
        int cursorPos = editText.getSelectionStart();

        //if cursor is at the first place return
        if (cursorPos <= 0) return;

        //remove the character before the cursor
        StringBuilder strBuilder = new StringBuilder(editText.getText().toString());
        strBuilder.deleteCharAt(cursorPos - 1);
        // setText replaces the whole content and resets the selection, which is why the cursor is
        // set again afterwards.
        editText.setText(strBuilder);

        //set cursor to previous place
        editText.setSelection(cursorPos - 1);
    }

    /**
     * Inserts one character at the cursor and moves past it: "ac" with the cursor at 1 and 'b'
     * gives "abc" with the cursor at 2. Unlike the other keypad methods it has no empty-text
     * check, so typing into an empty field inserts at 0.
     */
    public static void addTextAtCursor(EditText editText, Character text) {
        editText.requestFocus();

        //get the current cursor-position
        int cursorPos = editText.getSelectionStart();

        //set the current character from keypad in the input
        StringBuilder strBuilder = new StringBuilder(editText.getText().toString());
        strBuilder.insert(cursorPos, text);
        editText.setText(strBuilder);

        //move the cursor ahead
        editText.setSelection(cursorPos + 1);
    }

    /**
     * Converts HTML markup into styled text through Html.fromHtml.
     */
    public static Spanned htmlToText(String html, Context context) {
        return Html.fromHtml(html);
    }

    /**
     * Returning true from the listener consumes the long press, so the WebView's default
     * long-press handling does not run.
     */
    public static void disableLongClickOnWebView(WebView webView) {
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
    }

    /**
     * The work is posted on a Handler with a 10 ms delay, so it runs later on the thread that
     * called this method; that thread needs a Looper. The context must be an Activity, otherwise
     * the cast throws and the exception is only printed. When no view has focus, nothing is shown
     * or hidden.
     */
    public static void showKeyboard(final Context context, final boolean status) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = (Activity) context;
                    View view = activity.getCurrentFocus();
                    if (status) {
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(view, 0);
                        }
                    } else {
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 10);
    }

    /**
     * SRC_IN replaces the colour of every non-null compound drawable (left, top, right, bottom)
     * with the given colour while keeping each drawable's shape from its alpha.
     */
    public static void setButtonDrawableColor(Button button, int color) {
        Drawable[] drawables = button.getCompoundDrawables();

        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Each touch hides the soft keyboard, and returning false lets the EditText still handle the
     * touch, so focus and cursor placement keep working.
     */
    public static void disableKeyboardOnEditText(final Context context, EditText editText) {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(context, false);

                return false;
            }
        });
    }

    public static void disableCopyPasteOnEditText(EditText editText) {
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
    }

    /**
     * The number is normalised before building the link: one already containing "+91" is kept,
     * "09876543210" becomes "+919876543210", and "9876543210" also becomes "+919876543210". The
     * link is opened with ACTION_VIEW; any exception, such as no app handling it, shows the "not
     * installed" toast instead.
     */
    public static void openWhatsApp(Context ctx, String number, String name) {
        PackageManager packageManager = ctx.getPackageManager();
        try {
            String msg = "Hello " + name;
            number = number.contains("+91")
                    ? number
                    : number.startsWith("0")
                    ? "+91" + number.substring(1)
                    : "+91" + number;
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + number + "&text=" + msg)));
        } catch (Exception e) {
            Toast.makeText(ctx, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the exact resource value "true" sets FLAG_SECURE, which keeps the window's content out
     * of screenshots and screen recordings; any other value leaves the window unchanged.
     */
    public static void secureToRecordAndScreenshot(Context context, Window window) {
        if (context.getResources().getString(R.string._eis_screen_secure).equals("true")) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * The extension is wrapped in commas so only whole entries match: "a/b.JPG" gives ",jpg,",
     * which is found, while "pd" gives ",pd,", which is not. Null or empty URLs return false.
     */
    public static boolean isImageOrPDF(String url) {
        if (StringUtility.isEmpty(url)) return false;
        String extList = ",pdf,jpg,jpeg,png,gif,";
        url = FileUtility.getExtension(url).toLowerCase();
        url = "," + url + ",";
        return extList.contains(url);
    }

    /**
     * A null type leaves the ImageView's current picture unchanged.
     */
    private static void setDefImageViewPic(Context context, ImageView imageView, DefImageType defImageType) {
        if (defImageType != null)
            switch (defImageType) {
                case CIRCLE: {
                    imageView.setImageDrawable(context.getResources().getDrawable(net.selsavan.eisdigital.R.drawable.image_circle_def_thumbnail));
                    break;
                }
                case VIDEO: {
                    imageView.setImageDrawable(context.getResources().getDrawable(net.selsavan.eisdigital.R.drawable.image_video_default_thumbnail));
                    break;
                }
                case LECTURE: {
                    imageView.setImageDrawable(context.getResources().getDrawable(net.selsavan.eisdigital.R.drawable.image_lecture_default_small));
                    break;
                }
                case FILE: {
                    imageView.setImageDrawable(context.getResources().getDrawable(net.selsavan.eisdigital.R.drawable.image_file_default_thumbnail));
                    break;
                }
                case USER: {
                    imageView.setImageDrawable(context.getResources().getDrawable(net.selsavan.eisdigital.R.drawable.image_user_default_thumbnail));
                    break;
                }
                case INST_LOGO: {
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.logo_drawer));
                    break;
                }
            }
    }

    /**
     * A null URL, or one ending in "null" in any letter case, gets the default drawable at once
     * without starting a load. Otherwise Picasso loads asynchronously and only a failed load falls
     * back to the default; a successful load needs no extra step.
     */
    public static void setPictureToImageViewByURL(Context context, ImageView imageView, String imgUrl, DefImageType defImageType) {
        if (imgUrl == null || imgUrl.toLowerCase().endsWith("null")) {
            Log.i(LOG_TAG, "ERROR Skipping convert url to image because url ends with null: " + imgUrl);
            setDefImageViewPic(context, imageView, defImageType);
            return;
        }
        Picasso.get().load(imgUrl).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
                setDefImageViewPic(context, imageView, defImageType);
            }
        });
    }

    /**
     * Wraps the HTML in a padded div, then String.replace rewrites every occurrence of the upload
     * context path from UrlHelper into the upload access URL, so relative upload links inside the
     * markup resolve.
     */
    public static void setHtmlToWebView(Context context, String html, WebView webView) {
        String wrappedHtml = "<div style=\"padding:10px 5px 10px 0px\">" + html + "</div>";
        String data = wrappedHtml.contains(UrlHelper.getEISUploadContext(context))
                ? wrappedHtml.replace(UrlHelper.getEISUploadContext(context), UrlHelper.getUploadAccessUrl(context))
                : wrappedHtml;
        webView.loadData(data, "text/html; charset=UTF-8", null);
        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
    }

    /**
     * Chooses which fallback drawable setDefImageViewPic shows when an image URL is missing or
     * fails to load.
     */
    public enum DefImageType {INST_LOGO, VIDEO, LECTURE, CIRCLE, FILE, USER}

    /**
     * Returns the AES-encrypted text of the joined fields, or null if reading the key or
     * encrypting throws.
     */
    public String generateVideoLibAccessToken(Long timestampMillis, Integer userId, Integer instituteId, String role) {
        // Fields are joined with commas in a fixed order before encryption, e.g. 1700000000000, 101,
        // 1, "Student" gives "1700000000000,101,1,Student". A null field is appended as the text "null".
        String data = new StringBuilder()
                .append(timestampMillis).append(",")
                .append(userId).append(",")
                .append(instituteId).append(",")
                .append(role)
                .toString();

        try {
            // The same key resource is used by decryptIntentUrlId.
            String aesKey = context.getResources().getString(net.selsavan.eisdigital.R.string.aes_key_video_lib);
            return new AESEncryptor(aesKey).encrypt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts from the generic file icon and replaces it only when the extension, lowercased, is
     * found in one of the space-separated lists. The lists are checked in order and matched by
     * substring, so the first list that contains the text wins; "report.PDF" gives "pdf" and the
     * PDF icon. Null or empty URLs and extensions keep the default.
     */
    public Drawable getImageDrawableByExtention(String url) {
        Drawable drawable = context.getResources().getDrawable(net.selsavan.eisdigital.R.drawable.ic_128_file_default);

        if (StringUtility.isNotEmpty(url)) {
            String extension = FileUtility.getExtension(url);
            if (StringUtility.isNotEmpty(extension)) {
                extension = extension.toLowerCase();
                if ("xls xlsx xlsm xlt xltx xltm csv ods xlw xlsb".contains(extension)) {
                    drawable = context.getResources().getDrawable(net.selsavan.eisdigital.R.drawable.ic_128_excel);
                } else if ("pdf".contains(extension)) {
                    drawable = context.getResources().getDrawable(net.selsavan.eisdigital.R.drawable.ic_128_pdf);
                } else if ("doc docx docm dot dotx dotm odt uot uof hwp psw".contains(extension.toLowerCase())) {
                    drawable = context.getResources().getDrawable(net.selsavan.eisdigital.R.drawable.ic_128_word);
                } else if ("xml".contains(extension)) {
                    drawable = context.getResources().getDrawable(net.selsavan.eisdigital.R.drawable.ic_128_xml);
                } else if ("txt".contains(extension)) {
                    drawable = context.getResources().getDrawable(net.selsavan.eisdigital.R.drawable.ic_128_textfile);
                } else if ("zip sitx zipx 7z rar gz".contains(extension)) {
                    drawable = context.getResources().getDrawable(net.selsavan.eisdigital.R.drawable.ic_128_zip);
                } else if ("png jpg jpeg gif".contains(extension)) {
                    drawable = context.getResources().getDrawable(net.selsavan.eisdigital.R.drawable.ic_128_image);
                } else if ("ppt pptx pptpng pptjpeg".contains(extension)) {
                    drawable = context.getResources().getDrawable(net.selsavan.eisdigital.R.drawable.ic_128_powerpoint);
                }
            }
        }

        return drawable;
    }

    /**
     * A null layout is skipped, and any exception while setting the colours is logged instead of
     * thrown.
     */
    public static void setSwipeRefreshColors(Context context, SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout != null)
        try {
            //sets the colored lines on the progress circle
            swipeRefreshLayout.setColorSchemeResources(
                    net.selsavan.eisdigital.R.color.colorPrimary,
                    net.selsavan.eisdigital.R.color.danger,
                    net.selsavan.eisdigital.R.color.success,
                    net.selsavan.eisdigital.R.color.warning,
                    net.selsavan.eisdigital.R.color.info);
            //sets background of the refresh icon
            swipeRefreshLayout.setProgressBackgroundColorSchemeResource(net.selsavan.eisdigital.R.color.gray_xLight);
        } catch (Exception e) {
            Log.e("swipe refreshing colors", e.getMessage());
        }
    }

    /**
     * Looks up the three footer views under the given root view and passes them to setFooterText.
     */
    public static void setFooterTxt(Context context, View view) {
        setFooterText(context,
                view.findViewById(R.id.footerInstName),
                view.findViewById(R.id.footerInstLogo),
                view.findViewById(R.id.tvAppVer)
        );
    }

    /**
     * Same as the View overload, but looks the footer views up in the Activity's layout.
     */
    public static void setFooterTxt(Activity activity) {
        setFooterText(activity,
                activity.findViewById(R.id.footerInstName),
                activity.findViewById(R.id.footerInstLogo),
                activity.findViewById(R.id.tvAppVer)
        );
    }

    /**
     * Each view may be null and is then skipped.
     */
    private static void setFooterText(Context context, TextView footerInstName, ImageView footerInstLogo, TextView tvAppVer) {

        // The institute name is written only when the logo was set, so a failed logo also leaves
        // the name unset.
        boolean logoSet = footerInstLogo != null
                ? ImageUtility.setInstLogo(context, footerInstLogo)
                : false;

        if (logoSet)
            if (footerInstName != null && StringUtility.isNotEmpty(PrefHelper.get(context).getInstName()))
                footerInstName.setText(PrefHelper.get(context).getInstName());

        if (tvAppVer != null) {
            // The version text is cleared first so no earlier text stays when the version name
            // comes back empty.
            tvAppVer.setText("");
            String versionName = getDisplayVersionName(context);
            if (StringUtility.isNotEmpty(versionName))
                tvAppVer.setText(context.getResources().getString(net.selsavan.eisdigital.R.string.appVer) + versionName);
        }

        // The name view is hidden if, after the steps above, it still holds no text.
        if (footerInstName != null && StringUtility.isEmpty(footerInstName.getText().toString()))
            footerInstName.setVisibility(View.GONE);
    }

    /**
     * Fills the drawer header from stored preferences. The switch icon depends on role: for
     * "Student" (any case) it is INVISIBLE, which keeps its space, unless the institute config
     * allows re-admission, in which case it opens the admission switch screen. For other roles a
     * branch count above 0 makes it open the branch switch screen; otherwise it is GONE.
     */
    public static void setDrawerTxt(View header, final Context context) {
        TextView instName = header.findViewById(net.selsavan.eisdigital.R.id.drawerInstName);
        TextView userName = header.findViewById(net.selsavan.eisdigital.R.id.textViewUserName);
        ImageView instSwitch = header.findViewById(R.id.ivBranchSwitch);
        ImageView drawerSwitch = header.findViewById(R.id.ivBranchSwitch);

        InstFormConfigDao dao = new InstFormConfigDao(context);
        dao.open();
        // Reads the re-admission flag from the institute's common settings for the institute id
        // currently stored in preferences.
        Boolean reAdmission = dao.getConfigBoolean(ConfigPropName.allow_reAdmission, ConfigFormName.institute_common_setting, PrefHelper.get(context).getInstId());

        if (PrefHelper.get(context).getRole().equalsIgnoreCase("Student")) {
            if (!reAdmission) {
                instSwitch.setVisibility(View.INVISIBLE);
            } else {
                instSwitch.setVisibility(View.VISIBLE);
                instSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppNavigatorLib.openAdmissionSwitchActivity(context);
                    }
                });
            }
        } else if (PrefHelper.get(context).getInstBranchCount() != null
                && PrefHelper.get(context).getInstBranchCount() > 0) {
            if (instSwitch != null) {
                instSwitch.setVisibility(View.VISIBLE);
                instSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppNavigatorLib.openBranchSwitchActivity(context);
                    }
                });
            }
        } else if (instSwitch != null)
            instSwitch.setVisibility(View.GONE);

        if (StringUtility.isNotEmpty(PrefHelper.get(context).getInstName()))
            instName.setText(PrefHelper.get(context).getInstName());


        // With no stored user name the view is cleared and hidden; otherwise it shows a fixed
        // greeting, not the name itself.
        if (StringUtility.isEmpty(PrefHelper.get(context).getUserName())) {
            userName.setText("");
            userName.setVisibility(View.GONE);
        } else userName.setText("Welcome");

        // Color.parseColor needs a colour string such as "#RRGGBB" and throws
        // IllegalArgumentException on text it cannot parse.
        if (StringUtility.isNotEmpty(PrefHelper.get(context).getInstBgColor()))
            header.findViewById(net.selsavan.eisdigital.R.id.drawerHeading).setBackgroundColor(Color.parseColor(PrefHelper.get(context).getInstBgColor()));

        ImageUtility.setInstLogo(context, header.findViewById(net.selsavan.eisdigital.R.id.ivDrawerLogo));

        if (StringUtility.isEmpty(instName.getText().toString())) {
            instName.setVisibility(View.GONE);
        }
    }

    /**
     * Reads an encrypted integer from the launching intent's URI. Only for a logged-in user, the
     * first query parameter whose name matches the key (ignoring case) has its first value
     * decrypted and parsed. A user who is not logged in is sent to login, shown a toast and the
     * Activity is finished, with null returned. Any exception, including a null decryption result
     * failing parseInt, also gives null.
     */
    public static Integer getIntentFilterParam_int(Context context, String key) {
        try {
            String decryptedUrlId = "";
            Uri intentData = ((Activity) context).getIntent().getData();

            Set<String> parameters = new HashSet<>();
            // Without intent data the set stays empty, so the loop finds nothing and null is
            // returned.
            if (intentData != null) parameters = intentData.getQueryParameterNames();

            if (PrefHelper.isUserLoggedIn(context)) {

                for (String paramName : parameters) {
                    if (paramName.equalsIgnoreCase(key)) {
                        decryptedUrlId = decryptIntentUrlId(context, intentData.getQueryParameters(paramName).get(0));
                        return Integer.parseInt(decryptedUrlId);
                    }
                }
            } else {
                AppNavigatorLib.openLoginActivity(context);
                Toast.makeText(context, "Please Login", Toast.LENGTH_SHORT).show();
                ((Activity) context).finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Returns the decrypted text, or null after logging if reading the key or decrypting throws.
     */
    public static String decryptIntentUrlId(Context context, String urlParamData) {
        String decryptedId = null;

        try {
            String aesKey = context.getResources().getString(net.selsavan.eisdigital.R.string.aes_key_video_lib);
            decryptedId = new AESEncryptor(aesKey).decrypt(urlParamData);
        } catch (Exception e) {
            Log.e(LOG_TAG, "===decryptIntentUrlId()===" + e);
        }
        return decryptedId;
    }

    //converts dp to px using the logical screen density
    public static int dpToPx(Context context, int dp) {
        // With a density factor of 2, 10 dp gives 20 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Shared string constants for the online test screens: navigation commands, menu labels, a
     * selection type and tab names.
     */
    public static final class Onlinetest {
        public static final String COMMAND_NUM = "num";
        public static final String COMMAND_NEXT = "next";
        public static final String COMMAND_PREV = "prev";
        public static final String COMMAND_FINISH = "finish";
        public static final String MENU_ASSIGNED_TXT = "Show Assigned";
        public static final String MENU_PAUSHED_TXT = "Show Paused";
        public static final String SELECTION_TYPE_SINGLE = "Single";
        public static final String TAB_NAME_QUESTION = "tabQuestion";
        public static final String TAB_NAME_QUESTION_DETAILS = "tabQuestionDetails";
    }
    /**
     * Form name constants; ONLINE_TEST identifies the online test form.
     */
    public static final class  InstFormName{
        public static final String ONLINE_TEST = "onlineTest";
    }
}
