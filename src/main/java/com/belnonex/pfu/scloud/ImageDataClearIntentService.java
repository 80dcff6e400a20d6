/*
 * Deletes image files left behind by documents that were dropped, by comparing the previously
 * stored document list with the current one on the IntentService worker thread.
 */
package com.belnonex.pfu.scloud;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.belnonex.pfu.scloud.entity.EntityManager;
import com.belnonex.pfu.scloud.util.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class ImageDataClearIntentService extends IntentService {

    private final static String TAG = "ImageDataClearIntentService";

    /**
     * Uses the application context so the intent can be built from anywhere without an Activity.
     */
    public static Intent createIntent() {
        Context context = MyApplication.getAppContext();
        return new Intent(context, ImageDataClearIntentService.class);
    }

    public ImageDataClearIntentService() {
        super("ImageDataClearIntentService");
    }

    /**
     * @param intent Disregarded
     */
    @Override
    protected void onHandleIntent(Intent intent) {
		MyLog.d(TAG, "onHandleIntent:start");

        ArrayList<DocumentInfo> oldDocList = EntityManager.loadOldDocument();
        ArrayList<DocumentInfo> newDocList = EntityManager.loadDocument();
        // With no old documents nothing is removed; with no current documents every old document's
        // images go; otherwise only old documents whose id is absent from the current list lose
        // theirs.
        if (oldDocList == null || oldDocList.size() == 0) {
        } else if (newDocList == null || newDocList.size() == 0) {
            for (DocumentInfo documentInfo : oldDocList) {
                EntityManager.removeImageFile(documentInfo.getDocumentId());
            }
        } else {
			// Keying the current documents by id makes each lookup constant time; duplicate ids
			// collapse into one entry, which does not change the membership test.
			Map<String, DocumentInfo> documentMap =
					new HashMap<String, DocumentInfo>();
            for (DocumentInfo documentInfo : newDocList) {
                documentMap.put(documentInfo.getDocumentId(), documentInfo);
            }

            // Collecting the stale documents first and deleting afterwards keeps file removal out
            // of the comparison loop; for example old ids A, B, C against new ids B, D deletes the
            // images of A and C.
            List<DocumentInfo> documentList = new ArrayList<DocumentInfo>();
            for (DocumentInfo documentInfo : oldDocList) {
				if (!documentMap.containsKey(documentInfo.getDocumentId())) {
					documentList.add(documentInfo);
				}
            }

            for (DocumentInfo documentInfo : documentList) {
                EntityManager.removeImageFile(documentInfo.getDocumentId());
            }
        }
		MyLog.d(TAG, "onHandleIntent:end");
        return;
	}
}
