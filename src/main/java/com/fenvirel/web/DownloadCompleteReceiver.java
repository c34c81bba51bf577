/*
 * Handles the download manager's completion broadcast by looking up the finished download's MIME
 * type and content URI. For a file whose resolved path ends in .apk it shows a toast; for any
 * other file it asks the system to open it in a viewer activity.
 */
package com.fenvirel.web;

import app.util2.Logger;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvirel.synchfun.R;

import java.io.File;

import app.util2.CommonUtils;
import app.util2.ToastUtils;
import app.util2.UriFileUtils;

public class DownloadCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Logger.debug("sloth onReceive. intent:{}", intent != null ? intent.toUri(0) : null);

		if (intent != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {

			// -1 is the fallback when the extra is absent.
			long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
			Logger.debug("sloth downloadId:{}", downloadId);

			DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			String type = manager.getMimeTypeForDownloadedFile(downloadId);
			Logger.debug("sloth getMimeTypeForDownloadedFile:{}", type);
			if (TextUtils.isEmpty(type)) {
				type = "*/*";
			}

			Uri uriForDownloadedFile = manager.getUriForDownloadedFile(downloadId);
			Logger.debug("sloth UriForDownloadedFile:{}", uriForDownloadedFile);

			// Null when the download did not complete successfully, in which case nothing is
			// shown.
			if (uriForDownloadedFile != null) {
				
				//apk文件只弹出提示
				String path = UriFileUtils.getPathFromUri(context.getApplicationContext(), uriForDownloadedFile);
				if(CommonUtils.isNotEmptyText(path) && path.endsWith(".apk")) {
					File f = new File(path);
					if(f.exists() && f.length() > 0) {
						ToastUtils.show(R.string.apk_download_complete);
					}else {
						ToastUtils.show(R.string.apk_download_complete);
					}
					
				}else {
					Intent viewIntent = new Intent(Intent.ACTION_VIEW);
					viewIntent.setDataAndType(uriForDownloadedFile, type);
					try {
						// NEW_TASK is needed to start an activity from a receiver context, and the
						// read grant lets the viewer open the content URI; if no app handles the
						// type, the failure is only logged.
						context.startActivity(viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
					} catch (ActivityNotFoundException e) {
						Logger.debug("sloth no activity to view type:{}", type);
					}
				}
			}
		}
	}
}
