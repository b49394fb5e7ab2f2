/*
 * Lists library items with their availability, fetched a page at a time from the REST service, and
 * lets the user filter them by free text, book name and category through a search dialog. On
 * create, item categories load first, and their completion opens the search dialog; onCreate
 * itself requests no items, so the first page comes from a search or a pull to refresh. The fields
 * start, freeText, bookName and selectedCategory hold the current query. The search dialog, the
 * swipe refresh and loadMoreData change them and then start FetchLibraryItemsAsyncTask, which
 * reads them to build the request and hands the rows to prepareBookList.
 */
package net.selsavan.eisdigital.library.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.library.dto.LibraryBookSearchDto;
import com.selsavan.library.hib.ItemCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.adapter.MyRecyclerPositionHandler;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.recycler.adapter.LibItemAvailabilityListAdapter;
import net.selsavan.eisdigital.recycler.adapter.LoadMoreOptions;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HelpDialogHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;
import net.selsavan.eisdigital.util.ValidationUtil;

/**
 * this class shows library books lists
 */
public class LibraryItemsAvailabilityActivity extends AppCompatActivity {


    final String LOG_TAG = "LibItemsAvailability";
    /**
     * Label of the placeholder category. A selectedCategory with this name means no category
     * filter, and both the dialog and the request builder test for it by string comparison.
     */
    final String CAT_DEF_STR = "-- Select Category --";

    /**
     * Not null once initComponents has run: it holds either the placeholder from
     * emptySelectedCategory or the item picked in the dialog's spinner.
     */
    private ItemCategory selectedCategory;
    /**
     * Categories for the spinner, with the current selection inserted at index 0. It stays null if
     * the category request fails, and the dialog then builds a one-entry list.
     */
    private List<ItemCategory> itemCategories;

    SwipeRefreshLayout libraryItemsAvailabilityListParentLayout;
    RecyclerView recyclerLibraryItemsAvailabilityList;
    LibItemAvailabilityListAdapter adapter = null;
    /**
     * Rows shown so far. After a first-page load this is the same list object the adapter holds,
     * so load-more pages appended here show up in the adapter.
     */
    List<LibraryBookSearchDto> listDtos = new ArrayList<>(0);
    Context context;
    LoadMoreOptions loadMoreOptions;
    /**
     * Offset of the next request and the page size. A start of 0 means a fresh first page, and any
     * other value means load more.
     */
    private int start = 0, noOfRows = 25;
    /**
     * Filters sent with the request only when non-empty, kept so the dialog can show them again.
     */
    private String freeText = "", bookName = "";

    CustomDialogWithMsg customDialogWithMsg;
    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_items_availability);
        context = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        initComponents();
        // Categories are fetched first because their completion opens the search dialog with the
        // spinner filled.
        new FetchItemCategoriesAsyncTask().execute();
    }

    private void initComponents() {
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        loadMoreOptions = new LoadMoreOptions(context);
        // Sets the placeholder before any dialog or request reads selectedCategory, so
        // getCategory() is not called on null.
        emptySelectedCategory();
        recyclerLibraryItemsAvailabilityList = (RecyclerView) findViewById(R.id.recyclerLibraryItemsAvailabilityList);
        recyclerLibraryItemsAvailabilityList.setLayoutManager(new LinearLayoutManager(context));

        libraryItemsAvailabilityListParentLayout = (SwipeRefreshLayout) findViewById(R.id.libraryItemsAvailabilityListParentLayout);
        UtilityService.setSwipeRefreshColors(context, libraryItemsAvailabilityListParentLayout);
        libraryItemsAvailabilityListParentLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (libraryItemsAvailabilityListParentLayout.isRefreshing()) {
                    taskWhileSwipe();
                }
            }
        });
    }

    private void emptySelectedCategory() {
        selectedCategory = new ItemCategory();
        selectedCategory.setCategory(CAT_DEF_STR);
    }

    /**
     * Pull to refresh clears every filter and the offset, so the reload asks for the first
     * unfiltered page.
     */
    private void taskWhileSwipe() {
        start = 0;
        listDtos = new ArrayList<>(0);
        freeText = "";
        emptySelectedCategory();
        bookName = "";
        new FetchLibraryItemsAsyncTask().execute();
    }

    /**
     * After a first page of 25 rows, loadMoreData sets start to 25 and this returns true; a search
     * or a refresh resets start to 0 and this returns false.
     */
    private boolean isLoadMore() {
        return !(start == 0);
    }

    /**
     * Takes a View, as a layout onClick handler does. The next offset equals the number of rows
     * already held, so with 50 rows shown the request asks for 25 rows starting at 50.
     */
    public void loadMoreData(View view) {
        loadMoreOptions.showLoadMoreProgress(true);
        start = listDtos.size();
        new FetchLibraryItemsAsyncTask().execute();
    }

    /**
     * Merges a fetched page into the list. A load-more page is appended to the shared list, while
     * a first page replaces the list and gets a new adapter.
     */
    private void prepareBookList(List<LibraryBookSearchDto> listDtos) {
        if (isLoadMore()) {
            recyclerLibraryItemsAvailabilityList.getAdapter().notifyDataSetChanged();
            // Passes the row count before this page is appended, which is where the new rows
            // begin.
            loadMoreOptions.setScrollToPosition(noOfRows, this.listDtos.size(), recyclerLibraryItemsAvailabilityList);
            this.listDtos.addAll(listDtos);
        } else {
            this.listDtos.removeAll(this.listDtos);
            // The fetched list itself becomes the backing list and is shared with the new adapter
            // below.
            this.listDtos = listDtos;
            adapter = new LibItemAvailabilityListAdapter(context, this.listDtos);
            recyclerLibraryItemsAvailabilityList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            adapter.notifyItemInserted(this.listDtos.size());
            // The load-more footer shows only while the last row is being bound, that is, when the
            // user has scrolled to the end.
            adapter.setMyRecyclerPositionHandler(new MyRecyclerPositionHandler() {
                @Override
                public void newRowAdded(int position, int itemCount) {
                    loadMoreOptions.showLoadMoreLayout(position == itemCount - 1);
                }
            });
        }
        // Updates the footer message from the page size and the total rows now held.
        loadMoreOptions.setFooterMsgLimit(noOfRows, this.listDtos.size(), 0);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.lib_item_availablity_menu, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the help item consumes the event here; home and search fall through to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.searchLibItem:
                toggleSearchPopUp();
                break;
            case R.id.action_page_help:
                preparePageHelpDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void preparePageHelpDialog() {

        new HelpDialogHelper().createDialog(this, getResources().getString(R.string.page_help_library_book_availability_title), getResources().getString(R.string.page_help_library_book_availability_desc));
    }

    /**
     * Kept as a field so the button listeners, which are created before the dialog exists, can
     * dismiss it.
     */
    AlertDialog searchDialog;

    /**
     * Builds a new search dialog on each call, prefilled with the current query. It changes the
     * query and fetches only once both text fields pass validation.
     */
    public void toggleSearchPopUp() {

        //prepare Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final LayoutInflater inflater = getLayoutInflater();
        final View inflatedView = inflater.inflate(R.layout.layout_lib_item_avail_search_popup, null);

        Spinner spinner = (Spinner) inflatedView.findViewById(R.id.spCategories);
        EditText etBookName = (EditText) inflatedView.findViewById(R.id.etBookName);
        EditText etFreeText = (EditText) inflatedView.findViewById(R.id.etFreeText);
        etFreeText.setText(freeText);
        etBookName.setText(bookName);
        // Covers a failed category request: the spinner then offers only the current category.
        if (itemCategories == null) {
            itemCategories = new ArrayList<>(0);
            itemCategories.add(selectedCategory);
        }
        spinner.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, itemCategories));
        // Restores the previously chosen category by matching names. If no name matches, the
        // spinner keeps its default first position.
        if (!selectedCategory.getCategory().equals(CAT_DEF_STR)) {
            for (int i = 0; i < itemCategories.size(); i++) {
                if (itemCategories.get(i).getCategory().equals(selectedCategory.getCategory())) {
                    spinner.setSelection(i);
                    break;
                }
            }
        } else {
            spinner.setSelection(0);
        }

        builder.setView(inflatedView);
        // Checks the free text, then the book name. A special symbol in either marks the field,
        // shows a toast and returns without dismissing, and nothing from the dialog is stored
        // until both checks pass.
        final DialogInterface.OnClickListener searchListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EditText etFreeText = (EditText) inflatedView.findViewById(R.id.etFreeText);
                        String newFreeText = etFreeText.getText().toString();
                        if (StringUtility.isNotEmpty(newFreeText)) {
                            if (ValidationUtil.isSpecialSymbolIn(newFreeText)) {
                                etFreeText.setError("Special symbol not allowed");
                                Toast.makeText(context, "Special symbol not allowed", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        etFreeText.setError(null);


                        EditText etBookName = (EditText) inflatedView.findViewById(R.id.etBookName);
                        String newBookName = etBookName.getText().toString();
                        if (StringUtility.isNotEmpty(newBookName)) {
                            if (ValidationUtil.isSpecialSymbolIn(newBookName)) {
                                etBookName.setError("Special symbol not allowed");
                                Toast.makeText(context, "Special symbol not allowed", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        etBookName.setError(null);
                        freeText = newFreeText;
                        bookName = newBookName;
                        // A new search always restarts from the first page, so prepareBookList
                        // replaces the list rather than appending to it.
                        start = 0;

                        Spinner spinner = (Spinner) inflatedView.findViewById(R.id.spCategories);
                        // The spinner holds ItemCategory objects, so the selection casts back
                        // directly. Picking the placeholder again means no category filter.
                        selectedCategory = (ItemCategory) spinner.getSelectedItem();
                        searchDialog.dismiss();

                        new FetchLibraryItemsAsyncTask().execute();
                    }
                };
        builder.setCancelable(false)
                .setPositiveButton("Search", searchListener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        searchDialog.dismiss();
                    }

                });

        searchDialog = builder.create();
        // The positive button's click listener is replaced once the dialog shows, because
        // AlertDialog dismisses itself after a builder button is clicked. Routing the click
        // through searchListener keeps the dialog open when validation fails.
        searchDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Button btnSearch = searchDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnSearch.setTextColor(getResources().getColor(R.color.colorPrimary));
                btnSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchListener.onClick(searchDialog, AlertDialog.BUTTON_POSITIVE);
                    }
                });

                Button btnCancel = searchDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btnCancel.setTextColor(getResources().getColor(R.color.btnCancelText));
            }
        });
        searchDialog.setCanceledOnTouchOutside(false);
        searchDialog.show();
    }


    public void showImagePopupWindow(View view) {
        final String coverImageUrl = (String) view.getTag(R.id.ivCoverImage);
    }


    /**
     * Loads the categories for the search dialog's spinner and then opens the dialog.
     */
    public class FetchItemCategoriesAsyncTask extends AsyncTask<Void, Void, String> {

        // Fetches item categories
        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Loading...");
        }

        @Override
        protected String doInBackground(Void... param) {
            String url = UrlHelper.getEisRestUrlWithRole(context) + "/getItemsCategory";
            return HttpUtil.send(context, url, "get", null, PrefHelper.get(context).getAccessToken());

        }

        @Override
        protected void onPostExecute(String result) {
            customDialogWithMsg.dismiss();
            try {

                // A failed or empty response leaves itemCategories unchanged, but the dialog still
                // opens below.
                if (!HttpUtil.hasError(result) && !StringUtility.isEmpty(result)) {
                    itemCategories = JsonUtil.jsonToList(result, ItemCategory.class);
                    if (itemCategories == null) {
                        itemCategories = new ArrayList<>(0);
                    }
                    // Inserts the current selectedCategory at index 0. This is the placeholder set
                    // in initComponents unless a search has already replaced it.
                    itemCategories.add(0, selectedCategory); //add default
                } else {
                    Log.e(LOG_TAG, "Unable to load Item Categories: " + result);
                }
                toggleSearchPopUp();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Unable to load Item Categories: " + e);
                Toast.makeText(context, "Unable to load Item Categories", Toast.LENGTH_SHORT).show();
            }

        }


    }


    /**
     * Load library items
     */
    public class FetchLibraryItemsAsyncTask extends AsyncTask<Void, Void, List<LibraryBookSearchDto>> {
        /**
         * Shows the footer progress for a load-more request and the pull indicator for a first
         * page.
         */
        @Override
        protected void onPreExecute() {
            if (isLoadMore()) {
                loadMoreOptions.showLoadMoreProgress(true);
            } else {
                libraryItemsAvailabilityListParentLayout.setRefreshing(true);
            }
        }

        @Override
        protected List<LibraryBookSearchDto> doInBackground(Void... param) {

            // With start 25, bookName "tale" and no category, the map is {start=25, noOfRows=25,
            // bookName=tale}. Empty strings and the placeholder category are left out.
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("start", start);
            paramMap.put("noOfRows", noOfRows);
            if (StringUtility.isNotEmpty(freeText)) {
                paramMap.put("freeText", freeText);
            }
            if (StringUtility.isNotEmpty(bookName)) {
                paramMap.put("bookName", bookName);
            }
            if (selectedCategory != null && !selectedCategory.getCategory().equals(CAT_DEF_STR)) {
                // Sends the single chosen category id as a string.
                paramMap.put("categoryIds", "" + selectedCategory.getItemcategoryId());
            }


            String url = UrlHelper.getEisRestUrlWithRole(context) + "/getLibraryItemsAvailability";

            String jsonString = HttpUtil.send(context, url, "get", paramMap, PrefHelper.get(context).getAccessToken());

            try {
                // An error, an empty body, an empty list or a parse failure all end as null, which
                // onPostExecute reports as no data.
                if (!HttpUtil.hasError(jsonString) && StringUtility.isNotEmpty(jsonString)) {
                    List<LibraryBookSearchDto> libraryBooks = JsonUtil.jsonToList(jsonString, LibraryBookSearchDto.class);

                    if (libraryBooks != null && libraryBooks.size() > 0) {
                        return libraryBooks;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "Unable to load Assigned tests: " + e);
            }
            return null;
        }


        @Override
        protected void onPostExecute(List<LibraryBookSearchDto> libraryItems) {

            try {
                // A null result on load-more keeps the existing rows and shows a dialog. On a
                // first page, the empty-state view is shown instead.
                if (libraryItems == null) {
                    if (isLoadMore()) {
                        customDialogWithMsg.showDialogMessage("Unable to load more", "Sorry! Having trouble finding more Books", false);
                    } else {
                        CommonService.addRecordNotFoundView(context, recyclerLibraryItemsAvailabilityList, "", "Books not available");
                    }

                } else {
                    prepareBookList(libraryItems);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "Unable to load Assigned tests: " + e);
                if (isLoadMore()) {
                    customDialogWithMsg.showDialogMessage("Failed to load more", "ERROR: " + e.getMessage(), false);
                } else {
                    CommonService.addRecordNotFoundView(context, recyclerLibraryItemsAvailabilityList,
                            "Unable to load data, please try again.\n" + " ERROR: " + e.getMessage(),
                            "Sorry! Having trouble finding Books");
                }
            }
            // Runs after every outcome to hide both indicators and the load-more footer. The
            // footer comes back when the last row is bound again.
            libraryItemsAvailabilityListParentLayout.setRefreshing(false);
            loadMoreOptions.showLoadMoreProgress(false);
            loadMoreOptions.showLoadMoreLayout(false);
        }


    }

}
