/*
 * Acts on the result of the splash validation that arrives as a SplashValidationResponseDto intent
 * extra, switching on its response code. Success and unknown codes continue straight on through
 * AppNavigator, and FAILED logs out. The message codes fill in the title and description and wire
 * the buttons to continue, close or log out. The update codes add a store link. The views must be
 * bound by initComponent before the switch, because every branch that shows text uses them. If the
 * extra is missing, the layout appears without any button handlers.
 */
package net.selsavan.eisdigital.base.act;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selsavan.mobile.dto.SplashValidationResponseDto;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.AppNavigatorLib;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.enums.ConfigFormName;
import net.selsavan.eisdigital.enums.ConfigPropName;
import com.selsavan.util.CustomResponseCode;

public class WelcomeMessageActivity extends AppCompatActivity {
    Context context;
    SplashValidationResponseDto dto;

    Button btnGotIt, btnLogout, btnCancel;
    TextView tvDebugAppMsg, tvTitle, tvDescription;

    Button btnDownloadedVideoList;
    InstFormConfigDao instFormConfigDao;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_message);
        context = this;

        initComponent();
        instFormConfigDao = new InstFormConfigDao(context);

        // This local variable shadows the field and is assigned to it right after, so both refer
        // to the same object.
        SplashValidationResponseDto dto = (SplashValidationResponseDto) getIntent().getSerializableExtra("splashResponseDto");

        this.dto = dto;

        // When dto is null, nothing below runs and no button has a listener.
        if (this.dto != null) {

            switch (dto.getResponseCode()) {

                // Continues onward without finishing this activity; break only leaves the switch.
                case CustomResponseCode.SUCCESS:
                    AppNavigator.nextFromSplash(context);
                    break;

                case CustomResponseCode.FAILED:
                    AppNavigatorLib.logout(context);
                    return;

                // The screen waits until the user presses NEXT before continuing.
                case CustomResponseCode.SUCC_MSG:
                    tvTitle.setText(dto.getTitle());
                    tvDescription.setText(dto.getDescription());
                    setNextOnClickForBtnGotit();
                    return;

                case CustomResponseCode.FAIL_MSG:

                    tvTitle.setText(dto.getTitle());

                    // When the brand debug flag is "true", the server root and context are
                    // appended to the existing debug text. The description and a NEXT button are
                    // shown, and the method returns early, so the role checks and the Close and
                    // Logout wiring below are skipped.
                    if (getResources().getString(com.ixvevo.brand.R.string._eis_debug_status).equalsIgnoreCase("true")) {
                        tvDebugAppMsg.setVisibility(View.VISIBLE);
                        tvDebugAppMsg.setText(tvDebugAppMsg.getText().toString() + "\nsplashCallValidation at " + getResources().getString(com.ixvevo.brand.R.string._eis_root_url) + getResources().getString(com.ixvevo.brand.R.string._eis_context));
                        tvDescription.setText(dto.getDescription());
                        setNextOnClickForBtnGotit();
                        return;
                    }

                    // Only Student and Public_User roles, matched ignoring case, reach the
                    // downloaded-videos check. Each role reads its own flag from
                    // lms_module_setting for the current institution. For example, a "student"
                    // with the student flag true sees the button, while a Public_User with the
                    // public flag false gets GONE. For any other role, the button's visibility is
                    // left at its layout default.
                    String role = PrefHelper.get(context).getRole();

                    if (role != null && (role.equalsIgnoreCase("Student") || role.equalsIgnoreCase("Public_User"))) {
                        Boolean showDownloadedVideosToEisUser = instFormConfigDao.getConfigBoolean(ConfigPropName.show_downloaded_video_eis_user, ConfigFormName.lms_module_setting, PrefHelper.get(context).getInstId());
                        Boolean showDownloadedVideosToPublicUser = instFormConfigDao.getConfigBoolean(ConfigPropName.show_downloaded_video_public_user, ConfigFormName.lms_module_setting, PrefHelper.get(context).getInstId());

                        if (role.equalsIgnoreCase("Student") && showDownloadedVideosToEisUser) {
                            btnDownloadedVideoList.setVisibility(View.VISIBLE);
                            btnDownloadedVideoList.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppNavigatorLib.offlineVideoListActivity(context);
                                }
                            });
                        } else if (role.equalsIgnoreCase("Public_User") && showDownloadedVideosToPublicUser) {
                            btnDownloadedVideoList.setVisibility(View.VISIBLE);
                            btnDownloadedVideoList.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppNavigatorLib.offlineVideoListActivity(context);
                                }
                            });
                        } else {
                            btnDownloadedVideoList.setVisibility(View.GONE);
                        }
                    }

                    tvDescription.setText(dto.getDescription());
                    // In this branch, Close only finishes this screen, and the user does not
                    // continue onward.
                    btnGotIt.setText("Close");

                    btnGotIt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });

                    // Only the listener is set here; the Logout button's visibility is not changed
                    // by this code.
                    btnLogout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppNavigatorLib.logout(context);
                        }
                    });

                    return;

                // The update is optional: UPDATE opens the store listing, and LATER continues as
                // on success.
                case CustomResponseCode.APP_UPDATE:

                    tvTitle.setText(dto.getTitle());
                    tvDescription.setText(dto.getDescription());

                    setUpdateOnClickForBtnGotit();

                    btnCancel.setText("LATER");
                    btnCancel.setVisibility(View.VISIBLE);

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppNavigator.nextFromSplash(context);
                        }
                    });

                    return;

                // Unlike APP_UPDATE, no LATER handler is set, so UPDATE is the only action wired
                // up here.
                case CustomResponseCode.APP_UPDATE_REQUIRED:
                    tvTitle.setText(dto.getTitle());
                    tvDescription.setText(dto.getDescription());

                    setUpdateOnClickForBtnGotit();
                    break;
                // Any unrecognized code is handled like SUCCESS.
                default:
                    AppNavigator.nextFromSplash(context);

            }
        }
    }

    private void initComponent() {
        btnGotIt = findViewById(R.id.btnGotIt);
        btnLogout = findViewById(R.id.btnLogout);
        btnCancel = findViewById(R.id.btnCancel);
        tvDebugAppMsg = findViewById(R.id.tvDebugAppMsg);
        tvTitle = findViewById(R.id.tvTitle);
        tvDescription = findViewById(R.id.tvDescription);
        btnDownloadedVideoList = findViewById(R.id.btnDownloadedVideoList);
    }

    /**
     * Shared by SUCC_MSG and the debug path of FAIL_MSG, and replaces any previous label and
     * listener on the button.
     */
    private void setNextOnClickForBtnGotit() {
        btnGotIt.setText("NEXT");
        btnGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.nextFromSplash(context);
            }
        });
    }

    /**
     * Used by both update codes.
     */
    private void setUpdateOnClickForBtnGotit() {
        btnGotIt.setText("UPDATE");
        btnGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // navigating to play store
                String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                // The market: scheme is tried first. If no installed app handles it,
                // ActivityNotFoundException triggers the web store page for the same package name
                // instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
    }
}
