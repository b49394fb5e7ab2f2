/*
 * Shows a student's study material as a scrolling list of rows, fetched in pages of 20 from one of
 * two server endpoints. When the institution setting for topic-based study material is on, it
 * requests labels and files under the selected label and offers a search box; otherwise it
 * requests files for the batch. onCreate reads the selected label and batch from the intent,
 * initComponents reads the setting, and onSwipeRefresh resets paging and calls loadDownloadItems,
 * which starts one AsyncTask whose onPostExecute adds rows to layoutResponseRecords. The paging
 * fields start, allListData, isLoadLabel and isLoadData are shared by the request builder, both
 * tasks and loadMoreData. Downloads go through a disclosure dialog to DownloadDataService, and the
 * chosen item is kept in a field so the storage-permission callback can finish it.
 */
package net.selsavan.eisdigital.student.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.lms.dto.LmsLabelDtoRest;
import com.selsavan.lms.dto.LmsSearchResponse;
import com.selsavan.stud.dto.UploadBatchDataDTO;
import com.selsavan.stud.hib.Batch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.DownloadDataService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.enums.ConfigFormName;
import net.selsavan.eisdigital.enums.ConfigPropName;
import net.selsavan.eisdigital.recycler.adapter.LoadMoreOptions;
import net.selsavan.eisdigital.util.HelpDialogHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.PermissionUtility;
import net.selsavan.eisdigital.util.PhotoFullPopupWindow;
import net.selsavan.eisdigital.util.ProminentDisclosureDialogHelper;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

/**
 * Implements the permission callback so that a storage permission result can resume the download
 * of the item saved in uploadBatchDataDTO.
 */
public class DownloadListActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private final String LOG_TAG = "EISDIG_DwnldListAct";
    Context context;
    PermissionUtility permissionUtility;
    DownloadDataService downloadDataService;
    /**
     * Item whose download is pending. handleDownloadCall sets it and onRequestPermissionsResult
     * reads it, so it must be set before a storage permission result arrives.
     */
    UploadBatchDataDTO uploadBatchDataDTO;
    UtilityService utilityService;
    PhotoFullPopupWindow photoFullPopupWindow;
    ProminentDisclosureDialogHelper disclosureDialogHelper;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout layoutResponseRecords, layoutSearchLabel, layoutSelectedLabels;
    EditText etSearch;
    ImageView ivSelectedLabelImage;
    LmsLabelDtoRest selectedLmsDto;
    Batch selectedBatch;
    InstFormConfigDao instFormConfigDao;
    /**
     * Stays false until initComponents reads the institution setting. It chooses the endpoint in
     * loadDownloadItems and whether search can be shown at all.
     */
    boolean allowStudyMaterialTopicBased = false;
    /**
     * start is the offset of the next page; 0 marks a first page, which is how isLoadMore tells a
     * refresh from a load-more. fetchRecordTotalCount is only written in batch mode.
     */
    int start, fetchRecordTotalCount;
    Menu menu;
    MenuItem searchMenuItem;
    /**
     * Raw list that collects the items of each page, labels or files. Its size becomes the next
     * start in loadMoreData.
     */
    List allListData = new ArrayList();
    LoadMoreOptions loadMoreOptions;
    /**
     * Sent to the server to say whether the next page should include labels and files; the label
     * task recomputes them after each page.
     */
    Boolean isLoadLabel = true, isLoadData = true;
    /**
     * Number of rows rendered since the last first-page load, labels and files counted together.
     */
    int totalRecords = 0;
    /**
     * Page size, sent to the server as both noOfRows and limit.
     */
    final int noOfRecords = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_list);
        context = DownloadListActivity.this;

        // Called before any list content is loaded.
        UtilityService.secureToRecordAndScreenshot(this, getWindow());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Both extras may be absent. With no label the selected-label header is hidden and no
        // superLabelId is sent; with no batch no batchId is sent.
        selectedLmsDto = (LmsLabelDtoRest) getIntent().getSerializableExtra("selectedLmsDto");
        selectedBatch = (Batch) getIntent().getSerializableExtra("batch");
        // Must run before onSwipeRefresh, because loadDownloadItems reads etSearch and
        // allowStudyMaterialTopicBased, which are set up here.
        initComponents();
        onSwipeRefresh();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    private void initComponents() {

        disclosureDialogHelper = new ProminentDisclosureDialogHelper();
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        UtilityService.setSwipeRefreshColors(context, swipeRefreshLayout);
        loadMoreOptions = new LoadMoreOptions(context);
        layoutResponseRecords = findViewById(R.id.layoutResponseRecords);
        layoutSelectedLabels = findViewById(R.id.layoutSelectedLabels);
        ivSelectedLabelImage = findViewById(R.id.ivSelectedLabelImage);
        etSearch = findViewById(R.id.etSearch);
        layoutSearchLabel = findViewById(R.id.layoutSearchLabel);

        permissionUtility = new PermissionUtility(context);
        downloadDataService = new DownloadDataService(context);
        instFormConfigDao = new InstFormConfigDao(context);
        utilityService = new UtilityService(context);

        // The setting is looked up for the institution id kept in preferences.
        allowStudyMaterialTopicBased = instFormConfigDao.getConfigBoolean(
                ConfigPropName.allow_study_material_topic_based,
                ConfigFormName.lms_module_setting,
                PrefHelper.get(context).getInstId());


        if (selectedLmsDto != null) {
            ivSelectedLabelImage = findViewById(R.id.ivSelectedLabelImage);
            if (selectedLmsDto.getThumbnailPath() != null) {
                // Thumbnail URL is the upload access base URL, a slash, then the label's relative
                // thumbnail path.
                String loadUrl = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + selectedLmsDto.getThumbnailPath();
                UtilityService.setPictureToImageViewByURL(context, ivSelectedLabelImage, loadUrl, UtilityService.DefImageType.CIRCLE);
            } else {
                ivSelectedLabelImage.setVisibility(View.GONE);
            }

            ((TextView) findViewById(R.id.selectedLabelName)).setText(selectedLmsDto.getLabelName());
            TextView parentname = findViewById(R.id.selectedLabelParentName);
            if (StringUtility.isNotEmpty(selectedLmsDto.getSuperLabelNames())) {
                parentname.setText(selectedLmsDto.getSuperLabelNames());
            } else {
                parentname.setVisibility(View.GONE);
            }
            layoutSelectedLabels.setVisibility(View.VISIBLE);
        } else {
            layoutSelectedLabels.setVisibility(View.GONE);
        }
    }

    /**
     * Resets paging so that the next response is treated as a first page. Old rows are not removed
     * here; onPostExecute clears them only when a response brings records.
     */
    private void onSwipeRefresh() {
        start = 0;
        fetchRecordTotalCount = 0;
        allListData.clear();
        isLoadLabel = true;
        isLoadData = true;
        loadDownloadItems(null);
    }

    /**
     * Ignores its View argument. The search text is sent only when it is not empty. For example, a
     * first page searched for "math" sends freeText=math, start=0, noOfRows=20, limit=20,
     * isLoadData=true, isLoadLabel=true.
     */
    public void loadDownloadItems(View view) {
        Map reqParam = new HashMap<>();
        if (StringUtility.isNotEmpty(etSearch.getText().toString()))
            reqParam.put("freeText", etSearch.getText().toString());
        if (selectedBatch != null && selectedBatch.getBatchId() != null)
            reqParam.put("batchId", selectedBatch.getBatchId().toString());
        reqParam.put("start", start);
        reqParam.put("noOfRows", noOfRecords);
        reqParam.put("limit", noOfRecords);
        reqParam.put("isLoadData", isLoadData);
        reqParam.put("isLoadLabel", isLoadLabel);

        // superLabelId is only sent in topic-based mode; batch mode never uses the selected label.
        if (allowStudyMaterialTopicBased) {
            if (selectedLmsDto != null && selectedLmsDto.getLmsLabelId() != null)
                reqParam.put("superLabelId", selectedLmsDto.getLmsLabelId());

            new FetchDownloadItemsByLmsLabel(reqParam).execute();
        } else {
            new FetchDownloadItemsByBatch(reqParam).execute();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Result of the storage request. It downloads the item stored by handleDownloadCall.
            case PermissionUtility.PERMISSION_WRITE_STORAGE_REQUEST_CODE:
                // An empty result array, as when the request is interrupted, counts as denied.
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    /**** Download File from Server ****/
                    downloadDataService.download(
                            uploadBatchDataDTO.getUploadPath(),
                            uploadBatchDataDTO.getFileName(),
                            uploadBatchDataDTO.getDescription());

                } else {
                    Toast.makeText(this, "ERROR: Permission Denied", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_student_download, menu);
        this.menu = menu;
        searchMenuItem = menu.findItem(R.id.action_search_download_items);
        // Starts with the search box hidden; showHideSearchView then keeps the menu item hidden
        // unless topic-based mode is on.
        showHideSearchView(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                /** Manage Back onclick btn Class */
                start = 0;
                isLoadLabel = true;
                isLoadData = true;
                onBackPressed();
                return true;
            case R.id.action_page_help:
                preparePageHelpDialog();
                return true;
            case R.id.action_search_download_items:
                // Keeps the item that was tapped, so showHideSearchView hides that same item while
                // the search box is shown.
                this.searchMenuItem = item;
                showHideSearchView(true);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the item, then shows a disclosure dialog. The download starts from the dialog only
     * when the user allowed it and write storage is already granted; nothing in this method
     * requests the permission.
     */
    void handleDownloadCall(final UploadBatchDataDTO uploadBatchDataDTO) {
        this.uploadBatchDataDTO = uploadBatchDataDTO;

        String instName = getResources().getString(com.ixvevo.brand.R.string._eis_footer_inst_name);
        // Appends " App " unless the name already ends with "app" in any case. For example,
        // "Greenfield School" becomes "Greenfield School App downloads study material…".
        if (instName != null && !instName.toLowerCase().endsWith("app")) {
            instName = instName + " App ";
        }

        disclosureDialogHelper.createDialog(this, R.drawable.ic_downloading_24,
                "Allow File Download ?",
                instName + "downloads study material files on your device storage.",
                new ProminentDisclosureDialogHelper.GrantedAction() {
                    @Override
                    public void doAction() {
                        if (disclosureDialogHelper.isAllowed() && permissionUtility.isWriteStorageGranted()) {
                            downloadDataService.download(
                                    uploadBatchDataDTO.getUploadPath(),
                                    uploadBatchDataDTO.getFileName(),
                                    uploadBatchDataDTO.getDescription());
                        }
                    }
                }, new ProminentDisclosureDialogHelper.DenyAction() {
                    @Override
                    public void doAction() {
                        /** do nothing */
                    }
                });

    }

    /**
     * Shows the item's description in a dialog. It shows nothing when the description is empty,
     * and hides the dialog's download icon when the item has no file name.
     */
    private void fullViewDialog(final UploadBatchDataDTO uploadBatchDataDTO) {

        if (StringUtility.isEmpty(uploadBatchDataDTO.getDescription())) {
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View dialogLayoutView = layoutInflater.inflate(R.layout.layout_upload_data_fullview, null, false);

        ImageView downloadImage = dialogLayoutView.findViewById(R.id.imgDownload);
        if (StringUtility.isEmpty(uploadBatchDataDTO.getFileName())) {
            downloadImage.setVisibility(View.GONE);
        }

        TextView dialogTextView = dialogLayoutView.findViewById(R.id.textView);
        dialogTextView.setText(uploadBatchDataDTO.getDescription());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogLayoutView)
                .setPositiveButton("Close", null);

        downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon in the dialog uses the same disclosure and permission path as the row's
                // download button.
                handleDownloadCall(uploadBatchDataDTO);
            }
        });

        final AlertDialog dialog = builder.create();
        // Only the Close button dismisses the dialog; touches outside it do not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // The positive button exists only once the dialog is shown, so its colour is set
                // in the show listener.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
        });

        dialog.show();
    }

    /*
     * Handle show/hide of search view
     * show search view if available
     * */
    private void showHideSearchView(boolean enable) {
        // true shows the search box and hides the search menu item; false does the reverse. The
        // last block then hides both whenever topic-based mode is off, so batch mode never shows
        // search.
        if (enable) {
            layoutSearchLabel.setVisibility(View.VISIBLE);
            if (searchMenuItem != null) {
                searchMenuItem.setVisible(false);
            }
        } else {
            if (searchMenuItem != null) {
                searchMenuItem.setVisible(true);
            }
            layoutSearchLabel.setVisibility(View.GONE);
        }

        /** Hide Search view and Search Menu if allowStudyMaterialTopicBased not configured as 'true' */
        if (!allowStudyMaterialTopicBased) {
            layoutSearchLabel.setVisibility(View.GONE);
            if (searchMenuItem != null) {
                searchMenuItem.setVisible(false);
            }
        }
    }

    /**
     * true whenever a page past the first is being loaded or handled.
     */
    private boolean isLoadMore() {
        if (start != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The next page starts at the number of items collected so far. For example, after a first
     * page of 20 files start becomes 20. In label mode only the longer list of each page is added
     * to allListData, so start follows that list.
     */
    public void loadMoreData(View view) {
        loadMoreOptions.showLoadMoreProgress(true);
        start = allListData.size();
        loadDownloadItems(null);
    }

    /**
     * Builds one file row and adds it to the list layout. The multi-choice button is always
     * hidden.
     */
    private void addDownloadDataView(final UploadBatchDataDTO dto) {
        View view = getLayoutInflater().inflate(R.layout.download_list_item_layout, null);
        ImageView imgViewThumbnail = view.findViewById(R.id.ivDataThumbnail);
        TextView firstLine = view.findViewById(R.id.firstLine);
        TextView secondLine = view.findViewById(R.id.secondLine);
        TextView textViewDesc = view.findViewById(R.id.tvDesc);
        TextView tvFileSize = view.findViewById(R.id.tvFileSize);
        ImageView imageButtonDownload = view.findViewById(R.id.imageButtonDownload);
        View imgBtnMultiChoice = view.findViewById(R.id.imgBtnMultiChoice);
        imgBtnMultiChoice.setVisibility(View.GONE);

        // The thumbnail icon is chosen from the extension of the upload path.
        imgViewThumbnail.setImageDrawable(utilityService.getImageDrawableByExtention(dto.getUploadPath()));
        firstLine.setText(dto.getTopic());
        String fileSize = dto.getFileSize();
        if (fileSize != null && !fileSize.isEmpty()) {
            tvFileSize.setText(fileSize);
        }
        if (StringUtility.isNotEmpty(dto.getBatch())) {
            // The second line is "batch, date" when the item has a batch, otherwise just the date.
            secondLine.setText(dto.getBatch() + ", " + dto.getDate());
        } else {
            secondLine.setText(dto.getDate());
        }
        if (StringUtility.isEmpty(dto.getDescription())) {
            textViewDesc.setVisibility(View.GONE);
        } else {
            textViewDesc.setText(dto.getDescription());
            textViewDesc.setVisibility(View.VISIBLE);
        }

        // With no file name the download button is hidden and the row gets no click listener.
        if (StringUtility.isEmpty(dto.getFileName())) {
            imageButtonDownload.setVisibility(View.GONE);
        } else {
            boolean isImage = UtilityService.isImageOrPDF(dto.getUploadPath());
            // View-only items: when notDownloadable is true and the path is an image or PDF, an
            // eye icon replaces download. Both the button and the whole row open the file: a URL
            // ending in "pdf" goes to the PDF viewer, anything else to a full-screen photo popup.
            // A null notDownloadable counts as downloadable.
            if (dto.getNotDownloadable() != null && dto.getNotDownloadable() && isImage) {
                imageButtonDownload.setImageResource(R.drawable.ic_eye_16);
                imageButtonDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String imgUrl = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + dto.getUploadPath();
                        if (imgUrl.toLowerCase().endsWith("pdf")) {
                            AppNavigator.stud.showPdf(context, imgUrl);
                        } else {
                            photoFullPopupWindow = new PhotoFullPopupWindow(
                                    context, v, imgUrl, null, null
                            );
                        }
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String imgUrl = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + dto.getUploadPath();
                        if (imgUrl.toLowerCase().endsWith("pdf")) {
                            AppNavigator.stud.showPdf(context, imgUrl);
                        } else {
                            photoFullPopupWindow = new PhotoFullPopupWindow(
                                    context, v, imgUrl, null, null
                            );
                        }
                    }
                });
            } else {
                // The same listener class serves both views and tells them apart by view id in
                // onClick.
                imageButtonDownload.setOnClickListener(new CustomOnClickListener(dto));
                view.setOnClickListener(new CustomOnClickListener(dto));
            }
        }

        layoutResponseRecords.addView(view);
    }

    /**
     * Builds one label row. Tapping it opens the downloads list for that label and passes the
     * current batch along.
     */
    private void addLabelView(final LmsLabelDtoRest dto) {
        View view = getLayoutInflater().inflate(R.layout.layout_lms_label, null, false);

        ImageView ivLabelThumbnail = view.findViewById(R.id.ivLabelThumbnail);
        if (StringUtility.isNotEmpty(dto.getThumbnailPath())) {
            String loadUrl = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + dto.getThumbnailPath();
            UtilityService.setPictureToImageViewByURL(context, ivLabelThumbnail, loadUrl, UtilityService.DefImageType.CIRCLE);
        } else {
            ivLabelThumbnail.setVisibility(View.GONE);
        }
        TextView labelName = view.findViewById(R.id.tvLabelName);
        labelName.setText(dto.getLabelName());

        TextView labelParent = view.findViewById(R.id.tvLabelParent);
        if (StringUtility.isNotEmpty(dto.getSuperLabelNames())) {
            labelParent.setText(dto.getSuperLabelNames());
        } else {
            labelParent.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.stud.openDownloads(context, dto, selectedBatch);
            }
        });
        layoutResponseRecords.addView(view);
    }

    private void preparePageHelpDialog() {
        HelpDialogHelper helpDialogHelper = new HelpDialogHelper();
        helpDialogHelper.createDialog(this,
                getResources().getString(R.string.page_help_study_downloads_title),
                getResources().getString(R.string.page_help_study_downloads_desc));
    }

    /**
     * Click handler for downloadable rows. It picks its action from the clicked view's id, so the
     * row root is expected to have the downloadItemLayout id.
     */
    class CustomOnClickListener implements View.OnClickListener {

        UploadBatchDataDTO dto;

        public CustomOnClickListener(UploadBatchDataDTO dto) {
            this.dto = dto;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageButtonDownload:
                    handleDownloadCall(dto);
                    break;
                case R.id.downloadItemLayout:
                    // A row downloads at once when its description is null or blank after trimming
                    // and it has a file name; otherwise it opens the description dialog. For
                    // example, description "  " with fileName "notes.pdf" downloads straight away.
                    if ((dto.getDescription() == null || StringUtility.isEmpty(dto.getDescription().trim())) && StringUtility.isNotEmpty(dto.getFileName())) {
                        handleDownloadCall(dto);
                    } else {
                        fullViewDialog(dto);
                    }
                    break;
            }
        }
    }

    /**
     * Topic-based fetch: sends reqParam as a GET to searchShareDataLabels and renders labels and
     * files from an LmsSearchResponse.
     */
    public class FetchDownloadItemsByLmsLabel extends AsyncTask<Void, Void, String> {
        Map<String, Object> reqParam;

        public FetchDownloadItemsByLmsLabel(Map<String, Object> reqParam) {
            this.reqParam = reqParam;
        }

        @Override
        protected void onPreExecute() {
            // A page past the first shows the load-more spinner; a first page shows the
            // pull-to-refresh spinner.
            if (isLoadMore()) {
                loadMoreOptions.showLoadMoreProgress(true);
            } else {
                swipeRefreshLayout.setRefreshing(true);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            String url = UrlHelper.getEisUrl(context) + "/rest/student/searchShareDataLabels";
            // Runs off the main thread and sends the request with the stored access token; the
            // response string is checked for an error marker in onPostExecute.
            return HttpUtil.send(context, url, "get", reqParam, PrefHelper.get(context).getAccessToken());

        }

        @Override
        protected void onPostExecute(String response) {

            try {
                // Both progress indicators and the load-more footer are reset before the response
                // is examined, whatever the outcome.
                swipeRefreshLayout.setRefreshing(false);
                loadMoreOptions.showLoadMoreProgress(false);
                loadMoreOptions.hideLoadMoreLayout();
                // On error a later page only shows a toast and keeps its rows, while a first page
                // shows a not-found view. The search box is shown so the query can be changed.
                if (HttpUtil.hasError(response)) {
                    if (isLoadMore()) {
                        Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
                    } else {
                        CommonService.addRecordNotFoundView(context, layoutResponseRecords, response, "Failed to load records");
                    }

                    showHideSearchView(true);
                    return;
                }

                LmsSearchResponse resp = (LmsSearchResponse) JsonUtil.jsonToObject(response, LmsSearchResponse.class);

                // Counts as data when either list is present and not empty.
                if (resp
                        != null && ((resp.getLmsLabelDtoRestList() != null && !resp.getLmsLabelDtoRestList().isEmpty())
                        || (resp.getUploadBatchDataDtoList() != null && !resp.getUploadBatchDataDtoList().isEmpty()))) {
                    // Only a first page clears the rows and the row counter; later pages append.
                    if (!isLoadMore()) {
                        totalRecords = 0;
                        layoutResponseRecords.removeAllViews();
                    }

                    int labels = 0, studyData = 0;


                    List<LmsLabelDtoRest> labelDtoList = resp.getLmsLabelDtoRestList();
                    if (labelDtoList != null) {
                        for (LmsLabelDtoRest lmsLabelDtoRest : labelDtoList) {
                            addLabelView(lmsLabelDtoRest);
                        }
                        totalRecords += labelDtoList.size();
                        labels = labelDtoList.size();
                    }

                    List<UploadBatchDataDTO> uploadDataList = resp.getUploadBatchDataDtoList();
                    if (uploadDataList != null) {
                        for (UploadBatchDataDTO uploadbatchdata : uploadDataList) {
                            addDownloadDataView(uploadbatchdata);
                        }
                        totalRecords += uploadDataList.size();
                        studyData = uploadDataList.size();
                    }


                    showHideSearchView(false);
                    Boolean isLoadMoreShow;


                    // Only the longer list of the page is added to allListData, and only its type
                    // stays flagged for the next request; equal counts keep both flags and add the
                    // labels. For example, 5 labels and 20 files add the 20 files and set
                    // isLoadLabel false, so the next request with start=20 asks for files only.
                    // Both lists cannot be empty here, so the list that is added is never null.
                    if (labels == studyData) {
                        allListData.addAll(labelDtoList);
                        isLoadLabel = true;
                        isLoadData = true;
                    } else if (labels > studyData) {
                        allListData.addAll(labelDtoList);
                        isLoadLabel = true;
                        isLoadData = false;
                    } else if (labels < studyData) {
                        allListData.addAll(uploadDataList);

                        isLoadLabel = false;

                        isLoadData = true;
                    }

                    // LoadMoreOptions decides whether to show the load-more footer from the page
                    // size, the collected count and the rows shown.
                    isLoadMoreShow = loadMoreOptions.setFooterEmptyLimit(noOfRecords, allListData.size(), totalRecords);
                    loadMoreOptions.showLoadMoreLayout(isLoadMoreShow);

                } else {
                    // An empty response on a later page means paging has ended; on a first page a
                    // not-found view is shown.
                    if (isLoadMore()) {
                        Toast.makeText(context, "No more records available", Toast.LENGTH_SHORT).show();
                    } else {
                        CommonService.addRecordNotFoundView(context, layoutResponseRecords, "No matching record for search criteria", "Record not available");
                    }
                    showHideSearchView(true);
                }
            } catch (Exception e) {
                // Any failure while parsing or rendering ends up here and is reported the same way
                // as a server error.
                Log.e(LOG_TAG, "" + e);
                if (isLoadMore()) {
                    Toast.makeText(context, "Failed to Load more", Toast.LENGTH_SHORT).show();
                } else {
                    CommonService.addRecordNotFoundView(context, layoutResponseRecords, e.getMessage(), "Failed to load records");
                }
                showHideSearchView(true);
            }
        }
    }

    /**
     * Batch fetch: sends reqParam as a POST to listUploadBatchData and renders the JSON array of
     * files it returns.
     */
    public class FetchDownloadItemsByBatch extends AsyncTask<Void, Void, String> {
        Map<String, Object> reqParam;

        public FetchDownloadItemsByBatch(Map<String, Object> reqParam) {
            this.reqParam = reqParam;
        }

        @Override
        protected void onPreExecute() {
            if (isLoadMore()) {
                loadMoreOptions.showLoadMoreProgress(true);
            } else {
                swipeRefreshLayout.setRefreshing(true);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            String url = UrlHelper.getEisUrl(context) + "/rest/student/listUploadBatchData";

            // The request carries the stored access token; the response string is checked for an
            // error marker in onPostExecute.
            return HttpUtil.send(context, url, "post", reqParam, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                swipeRefreshLayout.setRefreshing(false);
                loadMoreOptions.showLoadMoreProgress(false);
                loadMoreOptions.hideLoadMoreLayout();
                // On error a later page shows a toast and keeps its rows, while a first page shows
                // a not-found view.
                if (HttpUtil.hasError(response)) {
                    if (isLoadMore()) {
                        Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
                    } else {
                        CommonService.addRecordNotFoundView(context, layoutResponseRecords, response, "Sorry! Having trouble finding records");
                    }
                    return;
                }

                // The response is parsed as a JSON list of upload items.
                List<UploadBatchDataDTO> uploadBatchDataDTOList = (List<UploadBatchDataDTO>) JsonUtil.jsonToList(response,
                        UploadBatchDataDTO.class);
                if (uploadBatchDataDTOList != null && uploadBatchDataDTOList.size() > 0) {

                    // Only a first page clears the rows and the row counter; later pages append.
                    if (!isLoadMore()) {
                        totalRecords = 0;
                        layoutResponseRecords.removeAllViews();
                    }

                    if (uploadBatchDataDTOList != null) {
                        for (UploadBatchDataDTO uploadbatchdata : uploadBatchDataDTOList) {
                            addDownloadDataView(uploadbatchdata);
                        }
                        totalRecords += uploadBatchDataDTOList.size();
                        allListData.addAll(uploadBatchDataDTOList);
                    }

                    // Every item of each page is collected here, so the collected count is also
                    // the offset for the next page.
                    fetchRecordTotalCount = allListData.size();
                    // The footer is decided from the page size and the collected count, with 0 as
                    // the third argument.
                    Boolean isLoadMore = loadMoreOptions.setFooterMsgLimit(noOfRecords, fetchRecordTotalCount, 0);
                    loadMoreOptions.showLoadMoreLayout(isLoadMore);
                } else {
                    // An empty list on a later page means paging has ended; on a first page a
                    // not-found view is shown.
                    if (isLoadMore()) {
                        Toast.makeText(context, "No more records available", Toast.LENGTH_SHORT).show();
                    } else {
                        CommonService.addRecordNotFoundView(context, layoutResponseRecords,
                                "There is no record available for your batch.", "Record not available");
                    }
                }

            } catch (Throwable e) {
                // Catches any Throwable from parsing or rendering, so a bad response shows a
                // message instead of ending the activity.
                Log.e(LOG_TAG, "" + e);
                if (isLoadMore()) {
                    Toast.makeText(context, "Failed to load more", Toast.LENGTH_SHORT).show();

                } else {

                    CommonService.addRecordNotFoundView(context, layoutResponseRecords,
                            "Unable to load data, please try again.\n ERROR: " + e.getMessage(),
                            "Sorry! Having trouble finding records");
                }
            }

        }
    }
}
