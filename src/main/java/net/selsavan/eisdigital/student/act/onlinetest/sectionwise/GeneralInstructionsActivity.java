/*
 * Loads the instructions of a section-wise test for each language it is offered in, lets the
 * student choose the language, and starts or resumes the test once the terms are accepted. A
 * background task posts the test id or result id to the server and fills instructionDtos. It shows
 * the first entry and then rebuilds the options menu, which is created before loading ends and so
 * has no language items at first. onBeginTest requires the check box and a confirmation before it
 * hands the test, result id and chosen language to AppNavigator.
 */
package net.selsavan.eisdigital.student.act.onlinetest.sectionwise;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selsavan.onlinetest.dto.OtTestLanguageInstructionDto;
import com.selsavan.studpane.dto.OTTestAssignDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

/**
 * General instructions of a section-wise test, one set per language the test is offered in. The
 * student picks the language (options menu), accepts the terms and begins the test in that
 * language. Extras: "dto" (OTTestAssignDTO) for a new attempt, or "ottestResultId" to resume.
 */
public class GeneralInstructionsActivity extends AppCompatActivity {

    private final String LOG_TAG = "EISDig_GeneralInstr";
    /**
     * Group of the language items added to the language sub menu; an item's id is its index.
     */
    private static final int LANGUAGE_GROUP = 1;

    Context context;
    /**
     * Null when resuming from a result id alone.
     */
    OTTestAssignDTO dto;
    /**
     * Null means a new attempt; a value means the test is resumed.
     */
    Integer ottestResultId;
    List<OtTestLanguageInstructionDto> instructionDtos = new ArrayList<>();
    /**
     * Null until an instruction is shown, and stays null when none were loaded.
     */
    OtTestLanguageInstructionDto selectedInstruction;

    TextView tvInstructionTitle, tvSelectedLanguage, tvBtnStartTxt;
    WebView webViewInstructions;
    CheckBox cbTnc;
    CustomDialogWithMsg customDialogWithMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_instructions);
        // The loading task, the dialogs and the toasts all use this context.
        context = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        initComponents();
        // Runs after initComponents because the task reads dto and ottestResultId and writes to
        // the views set up there.
        new LoadInstructionsAsyncTask().execute();
    }

    private void initComponents() {
        dto = (OTTestAssignDTO) getIntent().getSerializableExtra("dto");
        // A missing extra and 0 both mean a new attempt.
        ottestResultId = getIntent().getIntExtra("ottestResultId", 0);
        // Later code checks only for null to choose between resume and start, in the button text,
        // the dialog and the request parameters.
        ottestResultId = ottestResultId == 0 ? null : ottestResultId;

        tvInstructionTitle = findViewById(R.id.tvInstructionTitle);
        tvSelectedLanguage = findViewById(R.id.tvSelectedLanguage);
        tvBtnStartTxt = findViewById(R.id.tvBtnStartTxt);
        webViewInstructions = findViewById(R.id.webViewInstructions);
        cbTnc = findViewById(R.id.cbTnc);
        customDialogWithMsg = new CustomDialogWithMsg(context, false);

        // Without a test in the extras, such as on resume, a fixed title is shown.
        tvInstructionTitle.setText(dto != null && dto.getOttest() != null ? dto.getOttest().getName() : "General Instructions");
        if (ottestResultId != null) tvBtnStartTxt.setText(" Resume");
        UtilityService.disableLongClickOnWebView(webViewInstructions);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs once with an empty list, which hides the language item, and again after
        // invalidateOptionsMenu once the instructions have loaded.
        getMenuInflater().inflate(R.menu.test_instruction_lang_menu, menu);
        MenuItem languageItem = menu.findItem(R.id.menu_selected);
        // The language choice is offered only when the test has more than one language.
        languageItem.setVisible(instructionDtos.size() > 1);
        SubMenu subMenu = languageItem.getSubMenu();
        for (int i = 0; i < instructionDtos.size(); i++) {
            // Id and order are both the list index, so the sub menu keeps the list order and the
            // id indexes instructionDtos directly.
            subMenu.add(LANGUAGE_GROUP, i, i, instructionDtos.get(i).getOtLanguage());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // The group keeps language items apart from the other menu items, whose group differs.
        if (item.getGroupId() == LANGUAGE_GROUP) {
            showInstruction(instructionDtos.get(item.getItemId()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the general instruction, the section instructions and the terms of one language.
     */
    private void showInstruction(OtTestLanguageInstructionDto instruction) {
        // Recorded so that onBeginTest starts the test in the language last shown.
        selectedInstruction = instruction;
        tvSelectedLanguage.setText("Language: " + instruction.getOtLanguage());
        StringBuilder html = new StringBuilder();
        // Builds the general instruction, then each section's instruction, then the terms under a
        // heading, each block followed by two line breaks. Empty or null parts are left out.
        if (StringUtility.isNotEmpty(instruction.getInstruction())) {
            html.append(instruction.getInstruction()).append("<br/><br/>");
        }
        if (instruction.getSectionInstructions() != null) {
            for (String sectionInstruction : instruction.getSectionInstructions()) {
                html.append(sectionInstruction).append("<br/><br/>");
            }
        }
        if (StringUtility.isNotEmpty(instruction.getTermsAndCondition())) {
            // The ampersand is escaped because the text is rendered as HTML.
            html.append("<b>Terms &amp; Conditions</b><br/>").append(instruction.getTermsAndCondition());
        }
        UtilityService.setHtmlToWebView(context, html.toString(), webViewInstructions);
    }

    public void onBeginTest(View view) {
        if (!cbTnc.isChecked()) {
            Toast.makeText(context, "Please accept the instructions and terms to continue.", Toast.LENGTH_LONG).show();
            return;
        }
        // With no instruction loaded, the message has no " in ..." part and a null language is
        // passed on.
        final String languageName = selectedInstruction != null ? selectedInstruction.getOtLanguage() : null;
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Confirm")
                .setMessage("Are you sure to " + ((ottestResultId != null) ? "resume" : "start") + " "
                        + tvInstructionTitle.getText() + " test"
                        + (languageName != null ? " in " + languageName : "") + " ?")
                .setCancelable(true)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing first removes this screen, so leaving the test does not return
                        // here.
                        finish();
                        AppNavigator.stud.beginSectionWiseTest(context, dto, ottestResultId, false, languageName);
                    }
                })
                .setNegativeButton("No", null)
                .create();
        // The dialog's buttons can be recoloured only once it is shown, hence the show listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.btnCancelText));
            }
        });
        dialog.show();
    }

    public class LoadInstructionsAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Loading Instructions...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, Object> params = new HashMap<>();
            // A new attempt names its test, a resumed one its result.
            if (dto != null && dto.getOttest() != null) {
                params.put("ottestId", dto.getOttest().getOtTestId());
            } else if (ottestResultId != null) {
                params.put("ottestResultId", ottestResultId);
            }
            String url = UrlHelper.getEisUrl(context) + "/rest/student/loadGeneralInstructions";
            // Public users are served from the open LMS address instead of the EIS one.
            if (PrefHelper.get(context).getPublicUser()) {
                url = UrlHelper.getOpenLmsUrl(context) + "/open_lms/loadGeneralInstructions";
            }
            return HttpUtil.send(context, url, "post", params, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String response) {
            // The loading dialog is closed before the response is handled, on success and on error
            // alike.
            customDialogWithMsg.dismiss();
            // A failed request closes the screen, since nothing can be shown.
            if (HttpUtil.hasError(response)) {
                Toast.makeText(context, "Unable to load instructions, please try again.", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            try {
                List<OtTestLanguageInstructionDto> list = JsonUtil.jsonToList(response, OtTestLanguageInstructionDto.class);
                // A null parse result keeps the list already held, which is empty on first load.
                if (list != null) {
                    instructionDtos = list;
                }
                // With no instructions, the language label is hidden and selectedInstruction stays
                // null.
                if (instructionDtos.isEmpty()) {
                    tvSelectedLanguage.setVisibility(View.GONE);
                    UtilityService.setHtmlToWebView(context, "Instructions not found", webViewInstructions);
                } else {
                    showInstruction(instructionDtos.get(0));
                }
                // Rebuilds the menu now that the languages are known.
                invalidateOptionsMenu();
            } catch (Exception e) {
                Log.e(LOG_TAG, "" + e);
                Toast.makeText(context, "Unable to show instructions", Toast.LENGTH_LONG).show();
            }
        }
    }
}
