/*
 * Handles the reply to the office-server lookup made by convertAndUpload. The response is
 * decrypted with AppConfig.baseKeyOne into a DocTransServerModel, and pickRandomServer chooses one
 * server from its list. The picked file is then converted to pdf on that server, and an
 * OfficeConversionListener carries this callback's file name and extension on to the upload step.
 * A failed request, a null model or an empty server list ends here without any message.
 */
package com.fenvirel.chatroom.workbench;

import com.fenvirel.base.AppConfig;
import com.fenvirel.chatroom.workbench.whiteboard.model.DocTransServerModel;
import com.fenvirel.web.ApiRequest;

import app.util2.CommonUtils;

class OfficeServerCallback implements ApiRequest.RequestCallback2 {
    final WorkbenchDocListActivity activity;
    final String filePath;
    final String fileName;
    final String ext;

    OfficeServerCallback(WorkbenchDocListActivity activity, String filePath, String fileName, String ext) {
        this.activity = activity;
        this.filePath = filePath;
        this.fileName = fileName;
        this.ext = ext;
    }

    @Override
    public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
    }

    @Override
    public void requestFinished(ApiRequest request) {
        DocTransServerModel docTransServerModel = (DocTransServerModel) request.decryptModel(AppConfig.baseKeyOne);
        if (docTransServerModel != null) {
            try {
                if (CommonUtils.isNotEmptyCollection(docTransServerModel.getServer_list())) {
                    String server = WorkbenchDocListActivity.pickRandomServer(docTransServerModel.getServer_list());
                    OfficeFileConversionManager.convertAsync(this.activity, server, this.filePath, "pdf", new OfficeConversionListener(this));
                }
            } catch (Exception e) {
                // An exception while starting the conversion is only printed, so the user sees
                // nothing.
                e.printStackTrace();
            }
        }
    }
}
