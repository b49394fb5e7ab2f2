/*
 * Fetches the student batch list from the server in the background and replaces the locally stored
 * batches for the current institution. onPreExecute shows the optional loading dialog, and
 * doInBackground posts to the batch list endpoint with the stored access token. onPostExecute
 * parses the JSON into Batch objects and saves them through saveBatchToDatabase.
 */
package net.selsavan.eisdigital.util;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.util.Log;

import com.selsavan.stud.hib.Batch;

import java.util.List;

import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.dao.BatchDao;

public class SyncStudentBatchAsyncTask extends AsyncTask<Void, Void, String> {

    Context context;
    CustomDialogWithMsg customDialogWithMsg;

    public SyncStudentBatchAsyncTask(Context context, CustomDialogWithMsg customDialogWithMsg) {
        this.context = context;
        this.customDialogWithMsg = customDialogWithMsg;
    }

    @Override
    protected void onPreExecute() {
        if (customDialogWithMsg != null) {
            customDialogWithMsg.showLoading("Please wait...");
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        String url = UrlHelper.getEisUrl(context) + "/rest/student/getStudentBatchList";
        // Returns the raw response body; HttpUtil.hasError decides later whether it can be parsed.
        return HttpUtil.send(context, url, "post", null, PrefHelper.get(context).getAccessToken());
    }

    @Override
    protected void onPostExecute(String response) {
        try {
            // The dialog is dismissed after the response is handled or when an exception is thrown here.
            if (!HttpUtil.hasError(response)) {
                List<Batch> batches = JsonUtil.jsonToList(response, Batch.class);
                Integer instId = PrefHelper.get(context).getInstId();
                saveBatchToDatabase(batches, instId);
                if (customDialogWithMsg != null) {
                    customDialogWithMsg.dismiss();
                }
            } else if (customDialogWithMsg != null) {
                customDialogWithMsg.dismiss();
            }
        } catch (Exception e) {
            Log.e("SyncStudBatch", "" + e);
            if (customDialogWithMsg != null) {
                customDialogWithMsg.dismiss();
            }
        }
    }

    /**
     * Existing rows are deleted for the institution id read from preferences, then each batch is
     * saved under the passed instId. A batch that breaks a database constraint is skipped and the
     * rest are still saved. Any other exception, such as one from a null list, is only logged,
     * after the delete has already run.
     */
    public void saveBatchToDatabase(List<Batch> batches, Integer instId) {
        try {
            BatchDao batchDao = new BatchDao(context);
            batchDao.deleteAll(PrefHelper.get(context).getInstId());
            for (Batch batch : batches) {
                try {
                    batchDao.save(batch, instId);
                } catch (SQLiteConstraintException ignored) {
                }
            }
        } catch (Exception e) {
            Log.e("SyncBatchSave", "" + e);
        }
    }
}
