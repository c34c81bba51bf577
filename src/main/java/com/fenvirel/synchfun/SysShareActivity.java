/*
 * Receives files shared from other apps through ACTION_SEND or ACTION_SEND_MULTIPLE and resolves
 * each stream URI to a local file that exists. Each file is sorted by MIME type into a share type
 * of 2 (image), 3 (video), 4 (application or text) or 1 (anything else). A single file gets a
 * preview and an editable title, while several files are shown in a list whose titles can be
 * renamed. Confirming prepends one JSON record per file to the stored list "ss_tool_list_<type>"
 * and also to "ss_tool_list_0". A non-null adapter is what marks the multi-file path.
 */
package com.fenvirel.synchfun;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.InputDialog;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.Logger;
import app.util2.MimeUtils;
import app.util2.PrefsStore;
import app.util2.ToastUtils;
import app.util2.UriFileUtils;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.screenwall.model.SSToolContentModel;
import com.fenvirel.view.WebImageView;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class SysShareActivity extends BaseActivity {
    private WebImageView imagePreview;
    private TextView fileNameView;
    private EditText titleEdit;
    private TextView confirmButton;
    private ListView shareListView;
    private ShareAdapter adapter;
    /**
     * On the single-file path this holds exactly one item; on the multi-file path it stays empty
     * until saveShareItems copies the adapter's items into it.
     */
    private List shareItems = new ArrayList();

    @Override
    protected int myLayoutId() {
        return R.layout.Y0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.g);
        imagePreview = (WebImageView) findViewById(R.id.Jx);
        fileNameView = (TextView) findViewById(R.id.Kx);
        titleEdit = (EditText) findViewById(R.id.Ix);
        shareListView = (ListView) findViewById(R.id.Dx);
        confirmButton = (TextView) findViewById(R.id.Cx);
        // Saving only happens on an explicit confirm; leaving the screen any other way stores
        // nothing.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveShareItems();
            }
        });
        String action = getIntent().getAction();
        if (Intent.ACTION_SEND.equals(action)) {
            String uriStr;
            try {
                // A missing stream extra makes toString throw, which is caught and treated as an
                // empty string, so the screen aborts with a toast instead of crashing.
                uriStr = getIntent().getParcelableExtra(Intent.EXTRA_STREAM).toString();
            } catch (Exception e) {
                uriStr = "";
            }
            if (CommonUtils.isEmptyText(uriStr)) {
                finishWithError();
                return;
            }
            Uri uri = Uri.parse(uriStr);
            if (uri == null) {
                finishWithError();
                return;
            }
            // A content URI that cannot be turned into a path, or a path whose file is gone,
            // aborts the share.
            String filePath = UriFileUtils.getPath(this, uri);
            if (CommonUtils.isEmptyText(filePath)) {
                finishWithError();
                return;
            }
            File shareFile = new File(filePath);
            if (!shareFile.exists()) {
                finishWithError();
                return;
            }
            String fileName = shareFile.getName();
            // The sender's declared type wins; only when it is empty is the type guessed from the
            // file name and then from the file itself, and if both fail the share is refused.
            String typeName = getIntent().getType();
            if (CommonUtils.isEmptyText(typeName)) {
                try {
                    typeName = URLConnection.guessContentTypeFromName(fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (CommonUtils.isEmptyText(typeName)) {
                    typeName = MimeUtils.getMimeType(shareFile);
                }
                if (CommonUtils.isEmptyText(typeName)) {
                    finishWithError();
                    return;
                }
            }
            // Prefix checks decide the type, and inside documents the word, excel, pdf order picks
            // the icon; for example "application/pdf" gets the pdf icon and type 4, while
            // "audio/mpeg" matches nothing, keeps type 1 and sets no preview.
            int shareType = 1;
            if (typeName.startsWith("application/") || typeName.startsWith("text/")) {
                if (typeName.contains("word")) {
                    imagePreview.setImageResource(R.drawable.a0);
                } else if (typeName.contains("excel")) {
                    imagePreview.setImageResource(R.drawable.M1);
                } else if (typeName.contains("pdf")) {
                    imagePreview.setImageResource(R.drawable.V0);
                } else {
                    imagePreview.setImageResource(R.drawable.n1);
                }
                shareType = 4;
            } else if (typeName.startsWith("image/")) {
                imagePreview.setImageURI(uri);
                shareType = 2;
            } else if (typeName.startsWith("video/")) {
                imagePreview.setImageVideoPath(filePath);
                shareType = 3;
            }
            // The file name doubles as the default title, which saveShareItems replaces only if
            // the user typed something.
            fileNameView.setText(fileName);
            shareItems.add(new ShareItem(filePath, typeName, shareType, fileName));
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            // The list replaces the single-file title field, so titles on this path can only be
            // changed through each row's dialog.
            shareListView.setVisibility(View.VISIBLE);
            titleEdit.setVisibility(View.GONE);
            findViewById(R.id.Hx).setVisibility(View.GONE);
            List<ShareItem> items = new ArrayList<>();
            List<Parcelable> uriList = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // A missing URI list aborts at once, but individual bad entries below are just
            // skipped.
            if (uriList == null) {
                finishWithError();
                return;
            }
            for (Parcelable uriParcelable : uriList) {
                Uri uri = Uri.parse(uriParcelable.toString());
                if (uri == null) {
                    continue;
                }
                String filePath = UriFileUtils.getPath(this, uri);
                if (CommonUtils.isEmptyText(filePath)) {
                    continue;
                }
                File shareFile = new File(filePath);
                if (!shareFile.exists()) {
                    continue;
                }
                String fileName = shareFile.getName();
                // Unlike the single-file path, the sender's declared type is ignored here and the
                // type is always guessed from the file.
                String typeName;
                try {
                    typeName = URLConnection.guessContentTypeFromName(shareFile.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                    typeName = "";
                }
                if (CommonUtils.isEmptyText(typeName)) {
                    typeName = MimeUtils.getMimeType(shareFile);
                }
                Logger.info("SysShareActivity typeName:" + typeName);
                Logger.info("SysShareActivity EXTRA_STREAM:" + uriParcelable.toString());
                int shareType = 1;
                if (typeName.startsWith("application/") || typeName.startsWith("text/")) {
                    shareType = 4;
                } else if (typeName.startsWith("image/")) {
                    shareType = 2;
                } else if (typeName.startsWith("video/")) {
                    shareType = 3;
                }
                items.add(new ShareItem(filePath, typeName, shareType, fileName));
                // The adapter is rebuilt with every item accepted so far, so after the loop it
                // holds them all; it stays null only when no entry resolved to an existing file.
                adapter = new ShareAdapter();
                adapter.setItems(items);
                shareListView.setAdapter(adapter);
            }
            // A null adapter here means every shared entry was skipped, so the share is refused.
            if (adapter == null) {
                finishWithError();
                return;
            }
        } else {
            finishWithError();
            return;
        }
    }

    /**
     * Shows the failure message and closes, leaving no result set and storing nothing.
     */
    private void finishWithError() {
        ToastUtils.show(R.string.Zo);
        finish();
    }

    private void saveShareItems() {
        if (adapter == null) {
            // The single-file path always reads index 0, relying on onCreate having added exactly
            // one item before the button could be pressed.
            ShareItem item = (ShareItem) shareItems.get(0);
            if (CommonUtils.isNotEmptyText(titleEdit.getEditableText().toString())) {
                item.title = titleEdit.getEditableText().toString();
            }
            // The key is built from the share type, so an image (type 2) goes to "ss_tool_list_2".
            String key = "ss_tool_list_" + item.shareType;
            String listJson = PrefsStore.getString(key);
            List items = new ArrayList();
            if (CommonUtils.isNotEmptyText(listJson)) {
                items.addAll(JSON.parseArray(listJson, SSToolContentModel.class));
            }
            // "ss_tool_list_0" collects every share regardless of type, so each save writes the
            // same record to two lists.
            String allListJson = PrefsStore.getString("ss_tool_list_0");
            List allItems = new ArrayList();
            if (CommonUtils.isNotEmptyText(allListJson)) {
                allItems.addAll(JSON.parseArray(allListJson, SSToolContentModel.class));
            }
            SSToolContentModel model = new SSToolContentModel();
            model.setType(item.shareType);
            model.setFilePath(item.filePath);
            model.setFileType(item.fileMimeType);
            model.setTime(System.currentTimeMillis());
            model.setTitle(item.title);
            // Inserting at index 0 keeps each stored list newest-first.
            items.add(0, model);
            allItems.add(0, model);
            PrefsStore.putString(key, JSON.toJSONString(items));
            PrefsStore.putString("ss_tool_list_0", JSON.toJSONString(allItems));
        } else {
            // shareItems is empty on this path, so after this it holds exactly the adapter's
            // items, with any titles renamed in the list.
            shareItems.addAll(adapter.getItems());
            SparseArray itemsArray = new SparseArray();
            // Types only take values 1 to 4, so loading keys 0 to 4 covers every list a record can
            // land in, and get() below never returns null.
            for (int i = 0; i < 5; i++) {
                String listJson = PrefsStore.getString("ss_tool_list_" + i);
                List items = new ArrayList();
                if (CommonUtils.isNotEmptyText(listJson)) {
                    items.addAll(JSON.parseArray(listJson, SSToolContentModel.class));
                }
                itemsArray.append(i, items);
            }
            // Items are prepended in list order, so the last shared file ends up first; for
            // example, sharing A then B on top of an old list X gives [B, A, X].
            for (ShareItem item : (List<ShareItem>) shareItems) {
                SSToolContentModel model = new SSToolContentModel();
                model.setType(item.shareType);
                model.setFilePath(item.filePath);
                model.setFileType(item.fileMimeType);
                model.setTime(System.currentTimeMillis());
                model.setTitle(item.title);
                ((List) itemsArray.get(item.shareType)).add(0, model);
                ((List) itemsArray.get(0)).add(0, model);
            }
            // All five lists are written back, including ones this save did not change.
            for (int i = 0; i < 5; i++) {
                PrefsStore.putString("ss_tool_list_" + i, JSON.toJSONString(itemsArray.get(i)));
            }
        }
        // Result code 1 tells the caller that records were stored before the screen closes.
        setResult(1);
        finish();
    }

    /**
     * One shared file waiting to be stored, with its title starting as the file name.
     */
    class ShareItem {
        String filePath;
        // 1 其他, 2 图片, 3 视频, 4 文档
        int shareType;
        String fileMimeType;
        String title;

        public ShareItem(String filePath, String fileMimeType, int shareType, String title) {
            this.filePath = filePath;
            this.fileMimeType = fileMimeType;
            this.shareType = shareType;
            this.title = title;
        }
    }

    /**
     * Backs the multi-file list, and its item objects are the ones later saved, so renames made in
     * a row carry into the stored records.
     */
    class ShareAdapter extends BaseAdapter {
        private List items = new ArrayList();

        public List getItems() {
            return items;
        }

        @Override
        public ShareItem getItem(int position) {
            return (ShareItem) items.get(position);
        }

        /**
         * A null or empty list is ignored, leaving whatever items were there before; otherwise the
         * contents are copied, not the list reference.
         */
        public void setItems(List items) {
            if (CommonUtils.isNotEmptyCollection(items)) {
                this.items.clear();
                this.items.addAll(items);
            }
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ShareItemViewHolder holder;
            // Rows are inflated once and then recycled, with the view holder kept in the tag so
            // lookups are not repeated.
            if (view == null) {
                view = View.inflate(SysShareActivity.this, R.layout.n6, null);
                holder = new ShareItemViewHolder();
                holder.thumbnailView = (WebImageView) view.findViewById(R.id.Fx);
                holder.removeButton = (ImageView) view.findViewById(R.id.Ex);
                holder.nameText = (TextView) view.findViewById(R.id.Gx);
                view.setTag(holder);
            }
            holder = (ShareItemViewHolder) view.getTag();
            ShareItem item = getItem(position);

            String url = item.filePath;
            WebImageView imageView = holder.thumbnailView;
            // Type 4 picks an icon from the MIME text and then falls into default, which only
            // breaks; type 1 sets no image at all.
            switch (item.shareType) {
                case 2:
                    imageView.setImagePath(url);
                    break;
                case 3:
                    imageView.setImageVideoPath(url);
                    break;
                case 4:
                    if (item.fileMimeType.contains("word")) {
                        imageView.setImageResource(R.drawable.a0);
                    } else if (item.fileMimeType.contains("excel")) {
                        imageView.setImageResource(R.drawable.M1);
                    } else if (item.fileMimeType.contains("pdf")) {
                        imageView.setImageResource(R.drawable.V0);
                    } else {
                        imageView.setImageResource(R.drawable.n1);
                    }
                default:
                    break;
            }
            TextView titleView = holder.nameText;
            titleView.setText(item.title);
            // A new listener is made on each bind, so a recycled row always acts on the item it
            // currently shows.
            ItemActionClickListener listener =
                    new ItemActionClickListener(SysShareActivity.this, item, titleView);
            holder.removeButton.setOnClickListener(listener);
            return view;
        }

        class ShareItemViewHolder {
            WebImageView thumbnailView;
            ImageView removeButton;
            TextView nameText;
        }

        /**
         * Despite the field name removeButton, clicking it opens a dialog that renames the row's
         * item and never removes it.
         */
        class ItemActionClickListener implements View.OnClickListener {
            final SysShareActivity activity;
            final SysShareActivity.ShareItem item;
            final TextView titleView;

            ItemActionClickListener(SysShareActivity activity, SysShareActivity.ShareItem item, TextView titleView) {
                this.activity = activity;
                this.item = item;
                this.titleView = titleView;
            }

            @Override
            public void onClick(View view) {
                // The nested listener receives the dialog result and updates both the item and the
                // visible row text.
                DialogUtils.showCheckDialog(activity, R.string.Yo, false,
                        new TitleDialogClickListener(this));

            }

            class TitleDialogClickListener implements DialogInterface.OnClickListener {
                final ItemActionClickListener listener;

                TitleDialogClickListener(ItemActionClickListener l) {
                    this.listener = l;
                }

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The dialog is cast to InputDialog, so this relies on showCheckDialog handing
                    // back that type; a blank entry leaves the old title in place.
                    String title = ((InputDialog) dialogInterface).getInputText().toString();
                    if (CommonUtils.isNotEmptyText(title)) {
                        listener.item.title = title;
                        listener.titleView.setText(title);
                    }
                }
            }
        }
    }
}
