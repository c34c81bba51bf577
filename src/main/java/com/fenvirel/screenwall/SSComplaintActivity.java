/*
 * Complaint form for one history entry: the user picks one reason from a radio-style list, writes
 * a description, and may attach a screenshot. onCreate offers two reasons when the isAnchor extra
 * is set and six otherwise, and each label is paired with a numeric code at the same index in
 * optionValues. Tapping the screenshot starts PickImageClickListener; the picked image comes back
 * in onActivityResult, which uploads it and keeps the returned URL. submitComplaint validates the
 * form and posts to api/synch/synch_appeal. A submit tapped during an upload is remembered and
 * replayed when the upload finishes.
 */
package com.fenvirel.screenwall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.picker.photopicker.LocalImageHelper;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import java.io.File;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ImageFileHelper;
import app.util2.ImageUploader;
import app.util2.ToastUtils;

public class SSComplaintActivity extends BaseActivity {
    /**
     * Radio-style list over optionLabels: the row at selectedIndex shows drawable Q and every
     * other row shows R.
     */
    class OptionAdapter extends BaseAdapter {
        OptionAdapter() {
        }

        public int getCount() {
            return SSComplaintActivity.this.optionLabels.length;
        }

        public Object getItem(int position) {
            return SSComplaintActivity.this.optionLabels[position];
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            OptionHolder holder;
            if (convertView == null) {
                convertView = View.inflate(SSComplaintActivity.this, R.layout.I5, null);
                holder = new OptionHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.mt);
                holder.iconView = (ImageView) convertView.findViewById(R.id.lt);
                convertView.setTag(holder);
            }
            holder = (OptionHolder) convertView.getTag();
            holder.titleView.setText(SSComplaintActivity.this.optionLabels[position]);
            holder.iconView.setImageResource(SSComplaintActivity.this.selectedIndex == position ? R.drawable.Q : R.drawable.R);
            // A fresh listener is set on each bind so that a recycled row selects its current
            // position. A tap redraws all rows, so only one row looks selected.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SSComplaintActivity.this.selectedIndex = position;
                    OptionAdapter.this.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    class OptionHolder {
        ImageView iconView;
        TextView titleView;
    }

    private boolean isAnchor;
    private String[] optionLabels;
    /**
     * Reason codes sent to the server, at the same indices as optionLabels.
     */
    private int[] optionValues;
    private EditText descriptionInput;
    /**
     * Set when submit is tapped during an upload; the upload callback then calls submitComplaint
     * again.
     */
    private boolean pendingSubmit;
    /**
     * -1 means no reason has been chosen yet, and submitComplaint refuses to send in that case.
     */
    private int selectedIndex = -1;
    /**
     * Null until an upload returns a non-empty URL.
     */
    private String screenshotUrl;
    private TextView submitButton;
    /**
     * True from the start of an upload until its callback runs, whether the upload succeeded or
     * failed.
     */
    private boolean uploading;
    private ListView optionList;
    private WebImageView screenshotView;

    private void submitComplaint() {
        // Checks run in this order: reason, then description, then upload state. Only the first
        // failing check shows its toast.
        if (this.selectedIndex == -1) {
            ToastUtils.showRes(R.string.M5);
        } else if (CommonUtils.isEmptyText(this.descriptionInput.getEditableText().toString())) {
            ToastUtils.showRes(R.string.N5);
        } else if (this.uploading) {
            // Submit again once the screenshot upload finishes.
            ToastUtils.showRes(R.string.O5);
            this.pendingSubmit = true;
        } else {
            // The reason sent is the code at selectedIndex; for example, a non-anchor user who
            // picks the third row sends 3. On success, a toast and finish are posted through
            // runOnWorker. requestFailed does nothing, so the form stays open and filled in.
            new ApiRequest("api/synch/synch_appeal").addParam("history_id", getIntent().getStringExtra("history_id")).addParam("reason", this.optionValues[this.selectedIndex]).addParam("description", this.descriptionInput.getEditableText().toString()).addParam("screenshot", this.screenshotUrl).setCallback(new ApiRequest.RequestCallback2() {
                public void requestFailed(ApiRequest request, int errorCode, String errorMsg) {
                }

                public void requestFinished(ApiRequest request) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        public void run() {
                            ToastUtils.showRes(R.string.P5);
                            SSComplaintActivity.this.finish();
                        }
                    });
                }
            }).sendRequest(1);
        }
    }

    protected int myLayoutId() {
        return R.layout.K0;
    }

    /**
     * requestCode and resultCode are not checked, so any result that carries an "images" list is
     * taken as the screenshot.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            List<LocalImageHelper.LocalFile> files = (List) data.getSerializableExtra("images");
            if (files != null && !files.isEmpty()) {
                // Only the first file is used, which matches the max_count of 1 set in
                // AlbumPermissionCallback.
                String filePath = files.get(0).getFilePath();
                // If compressIfNeeded returns null, no upload starts and uploading stays false.
                File file = ImageFileHelper.compressIfNeeded(filePath);
                if (file != null) {
                    this.uploading = true;
                    // The upload is given the name of the original file, even when the file sent
                    // is a compressed copy.
                    ImageUploader.upload(file, new File(filePath).getName(), 0, false, new NetWorkManager.ResultCallback() {
                        public void onResult(boolean success, final Object result) {
                            // Cleared before the result is examined, so a failed upload also lets
                            // submit go through.
                            SSComplaintActivity.this.uploading = false;
                            BitmapUtil.runOnWorker(new Runnable() {
                                public void run() {
                                    String url = (String) result;
                                    // On a non-empty URL, the preview and screenshotUrl update and
                                    // any pending submit is replayed. Otherwise a toast shows and
                                    // pendingSubmit stays set, so the next successful upload
                                    // submits.
                                    if (CommonUtils.isNotEmptyText(url)) {
                                        SSComplaintActivity.this.screenshotView.setImageUrl(url);
                                        SSComplaintActivity.this.screenshotUrl = url;
                                        if (SSComplaintActivity.this.pendingSubmit) {
                                            SSComplaintActivity.this.submitComplaint();
                                            return;
                                        }
                                        return;
                                    }
                                    ToastUtils.showRes(R.string.Ep);
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.T5);
        // isAnchor selects the reason set. The anchor codes 4 and 6 equal the fourth and sixth
        // codes of the full set.
        this.isAnchor = getIntent().getBooleanExtra("isAnchor", false);
        String[] labels;
        int[] values;
        if (this.isAnchor) {
            labels = new String[2];
            labels[0] = getString(R.string.U5);
            labels[1] = getString(R.string.V5);
            this.optionLabels = labels;
            values = new int[2];
            values[0] = 4;
            values[1] = 6;
            this.optionValues = values;
        } else {
            labels = new String[6];
            labels[0] = getString(R.string.W5);
            labels[1] = getString(R.string.X5);
            labels[2] = getString(R.string.Y5);
            labels[3] = getString(R.string.J5);
            labels[4] = getString(R.string.K5);
            labels[5] = getString(R.string.L5);
            this.optionLabels = labels;
            values = new int[6];
            values[0] = 1;
            values[1] = 2;
            values[2] = 3;
            values[3] = 4;
            values[4] = 5;
            values[5] = 6;
            this.optionValues = values;
        }
        this.submitButton = (TextView) findViewById(R.id.ht);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SSComplaintActivity.this.submitComplaint();
            }
        });
        this.descriptionInput = (EditText) findViewById(R.id.jt);
        this.optionList = (ListView) findViewById(R.id.nt);
        this.optionList.setAdapter(new OptionAdapter());
        // The list is sized to show every option without scrolling, at 60dp per row plus 4dp: 6
        // options give 364dp and 2 give 124dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BitmapUtil.dpToPx((this.optionLabels.length * 60) + 4));
        this.optionList.setLayoutParams(params);
        this.screenshotView = (WebImageView) findViewById(R.id.kt);
        // Tapping the screenshot starts the permission-and-album flow, whose result arrives in
        // onActivityResult.
        this.screenshotView.setOnClickListener(new PickImageClickListener(this));
    }
}
