/*
 * Binds a list of GroupFileModel rows to a swipe list, giving each row swipe buttons derived from
 * the user's rights and whether a local copy exists. getItemType folds those checks into a
 * three-digit code that createMenu and isSwipeable read. getView fills each row, settles its
 * selected state against selectedItems, looks for a downloaded copy under localDir and stores any
 * path it finds on the model. List changes are posted through BitmapUtil.runOnWorker, and uploader
 * names come from a per-troop user map that is loaded once troopId is known.
 */
package com.fenvirel.group;

import app.swipe.SwipeMenu;
import app.swipe.SwipeMenuItem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.group.model.GroupFileModel;
import com.fenvirel.im.chat.BaseUser;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.swipemenulistview.BaseSwipeListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.TimeFormat;

public class GroupFileAdapter extends BaseSwipeListAdapter {
    class ViewHolder {
        TextView timeText;
        ImageView checkedMark;
        WebImageView iconView;
        TextView nameText;
        TextView ownerText;
        TextView sizeText;
        TextView downloadedMark;
        TextView typeText;
    }

    /**
     * When true, edit buttons are granted on every row, not only on the current user's own files.
     */
    private boolean editable;
    /**
     * In selection mode, getItemType returns 1 for a file with no local copy and 0 for everything
     * else.
     */
    private boolean selectionMode;
    /**
     * When false, no row can be swiped, whatever its type.
     */
    private boolean selectable;

    private SwipeMenuItem pictureIcon;
    private SwipeMenuItem fileIcon;
    private SwipeMenuItem downloadedIcon;
    private SwipeMenuItem folderIcon;


    private Context context;
    private List items = new ArrayList();
    /**
     * Files chosen earlier; getView compares them by id only for rows whose selected state is
     * still 0.
     */
    private List selectedItems = new ArrayList();

    private long troopId;
    /**
     * Looked up with Long user ids and filled by loadUsers' callback; a row bound before its user
     * is present shows the model's nickname.
     */
    private HashMap userMap = new HashMap();
    /**
     * Root for local copies; resolveLocalFile joins row names onto it.
     */
    private String localDir;


    /**
     * The troop owner may edit every file, like an adapter made editable.
     */
    public void setTroopOwner(boolean troopOwner) {
        this.editable = troopOwner;
    }

    public GroupFileAdapter(Context context, long troopId, boolean editable, boolean selectable) {
        this.context = context;
        this.editable = editable;
        this.selectable = selectable;

        this.troopId = troopId;

        initIcons();

        // With troopId 0 this does nothing; setItems retries once it learns the troop from the
        // first item.
        loadUsers();
    }


    private void initIcons() {
        folderIcon = new SwipeMenuItem(context);
        folderIcon.setBackground(new ColorDrawable(Color.TRANSPARENT));
        folderIcon.setWidth(BitmapUtil.dpToPx(60));
        folderIcon.setIcon(R.drawable.d0);
        // Ids 1 to 4 let the swipe listener tell the buttons apart.
        folderIcon.setId(1);

        pictureIcon = new SwipeMenuItem(context);
        pictureIcon.setBackground(new ColorDrawable(Color.TRANSPARENT));
        pictureIcon.setWidth(BitmapUtil.dpToPx(60));
        pictureIcon.setIcon(R.drawable.X);
        pictureIcon.setId(2);

        fileIcon = new SwipeMenuItem(context);
        fileIcon.setBackground(new ColorDrawable(Color.TRANSPARENT));
        fileIcon.setWidth(BitmapUtil.dpToPx(60));
        fileIcon.setIcon(R.drawable.c0);
        fileIcon.setId(3);

        downloadedIcon = new SwipeMenuItem(context);
        downloadedIcon.setBackground(new ColorDrawable(Color.TRANSPARENT));
        downloadedIcon.setWidth(BitmapUtil.dpToPx(60));
        downloadedIcon.setIcon(R.mipmap.c0);
        downloadedIcon.setId(4);
    }

    private void loadUsers() {
        if (troopId == 0) return;
        ManagerContact.getInstance().loadBaseUserHashMap(troopId, new ManagerContact.OnContactLoaded() {
            @Override
            public void onSucceed(Object result) {
                HashMap resultMap = (HashMap) result;
                if (resultMap != null && !resultMap.isEmpty()) {
                    // Results are merged, so entries from an earlier load are kept; an empty or
                    // failed load changes nothing.
                    userMap.putAll(resultMap);
                }
            }

            @Override
            public void onFialed() {

            }
        });
    }

    //创建侧滑菜单按钮
    @Override
    public void createMenu(SwipeMenu menu, int position) {
        int type = getItemType(position);

        // Hundreds digit 1 adds the two edit buttons, tens digit 1 the downloaded button, and ones
        // digit 1 the file button. The tens and ones digits are never both 1, since one needs a
        // local path and the other an empty one.
        if (type / 100 == 1) {//可编辑
            menu.addMenuItem(folderIcon);
            menu.addMenuItem(pictureIcon);
        }
        if (type % 100 / 10 == 1) {
            menu.addMenuItem(downloadedIcon);
        }
        if (type % 10 == 1) {
            menu.addMenuItem(fileIcon);
        }
    }

    //获取item类型
    @Override
    public int getItemType(int position) {
        // Example: a non-folder the current user uploaded that is not yet downloaded scores 100 +
        // 1 = 101; a downloaded file of type 0 owned by someone else, in a non-editable adapter,
        // scores 10.
        int type = 0;
        GroupFileModel fileModel = (GroupFileModel) items.get(position);
        if (selectionMode) {//为选择模式
            if (!fileModel.isFolder() && CommonUtils.isEmptyText(fileModel.getLocalPath())) {
                return 1;
            }

            return 0;
        }
        if (editable || fileModel.getUserId() == SessionManager.getInstance().getUserId())
            type += 100;//具备编辑权限类型
        if (fileModel.getType() == 0 && CommonUtils.isNotEmptyText(fileModel.getLocalPath()))
            type += 10;
        if (!fileModel.isFolder() && CommonUtils.isEmptyText(fileModel.getLocalPath())) {
            type += 1;
        }
        return type;
    }

    //是否能左滑
    @Override
    public boolean isSwipeable(int pos) {
        // Type 0 means the row has no buttons, so it is not swipeable.
        return selectable && this.getItemType(pos) != 0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.l3, null);
            ViewHolder vh = new ViewHolder();
            vh.downloadedMark = convertView.findViewById(R.id.n9);
            vh.iconView = convertView.findViewById(R.id.o9);
            vh.iconView.setMaxBitmapSize(BitmapUtil.dpToPx(50));
            vh.nameText = convertView.findViewById(R.id.p9);
            vh.timeText = convertView.findViewById(R.id.s9);
            vh.sizeText = convertView.findViewById(R.id.m9);
            vh.checkedMark = convertView.findViewById(R.id.r9);
            vh.ownerText = convertView.findViewById(R.id.q9);
            vh.typeText = convertView.findViewById(R.id.t9);

            convertView.setTag(vh);
        }
        ViewHolder vh = (ViewHolder) convertView.getTag();

        final GroupFileModel file = (GroupFileModel) items.get(position);
        // Types 0 and 1 load a remote image (the video's icon or the picture's download URL);
        // types 2 to 4 use bundled drawables.
        switch (file.getFileType()) {//根据类型判断要显示的图片
            case 0:
                vh.iconView.setImageUrl(file.getVideoIcon());
                break;
            case 1:
                vh.iconView.setImageUrl(file.getDownloadUrl());
                break;
            case 4:
                vh.iconView.setImageResource(R.drawable.l0);
                break;
            case 3:
                vh.iconView.setImageResource(R.drawable.j0);
                break;
            case 2:
                vh.iconView.setImageResource(R.drawable.R0);
                break;
        }

        if (file.isFolder()) {
            vh.typeText.setText(R.string.yj);
        } else {
            vh.typeText.setText(R.string.Dp);
        }

        vh.nameText.setText(file.getName());
        // The cast to long matches the Long keys of the map.
        BaseUser user = (BaseUser) userMap.get((long) file.getUserId());
        String userName = "";
        if (userMap != null && userMap.size() != 0 && user != null) {
            userName = user.gainName();
        }

        // Falls back to the model's nickname when the map yields no name.
        vh.ownerText.setText(CommonUtils.isEmptyText(userName) ? file.getNickName() : userName);

        vh.timeText.setText(TimeFormat.formatDateTime(file.getTime()));

        if (!file.isFolder()) {//判断是否为文件夹

            // The size is cast to int before formatting.
            vh.sizeText.setText(CommonUtils.formatFileSize((int) file.getFileSize()));

            // State 0 means not yet checked: it becomes 1 if selectedItems holds an item with the
            // same id, and 2 otherwise. Because the result is stored on the model, later calls to
            // setSelectedItems only affect rows still at 0.
            if (file.getSelectedState() == 0) {//判断是否已经被选中
                for (Object obj : selectedItems
                ) {
                    GroupFileModel groupFileModel = (GroupFileModel) obj;
                    if (groupFileModel.getId().equals(file.getId())) {
                        ((GroupFileModel) items.get(position)).setSelectedState(1);
                        break;
                    }
                }
                if (file.getSelectedState() == 0) {
                    ((GroupFileModel) items.get(position)).setSelectedState(2);
                }
            }


            // An empty local path triggers a lookup under localDir; a found file has its absolute
            // path stored on the model, so later binds and getItemType treat it as downloaded.
            if (file.getLocalPath().equals("")) {
                File localFileFolder = resolveLocalFile(file.getName());//拼接文件路径
                if (localFileFolder == null) {
                    vh.downloadedMark.setVisibility(View.INVISIBLE);
                } else if (localFileFolder.exists() && localFileFolder.isFile()) {
                    String path = localFileFolder.getAbsolutePath();
                    ((GroupFileModel) items.get(position)).setLocalPath(path);
                    vh.downloadedMark.setVisibility(View.VISIBLE);

                } else {
                    vh.downloadedMark.setVisibility(View.INVISIBLE);
                }
            } else {
                vh.downloadedMark.setVisibility(View.VISIBLE);
            }
        } else {//如果为文件夹
            vh.downloadedMark.setVisibility(View.GONE);
            File localFileFolder = resolveLocalFile(file.getName());//拼接文件夹路径
            // Each folder row creates the matching local folder when it is missing.
            if (localFileFolder != null && !localFileFolder.exists()) {
                localFileFolder.mkdir();
            }
            vh.sizeText.setText(String.format(context.getResources().getString(R.string.P6), file.getCount()));
        }
        // Only state 1 shows the check mark.
        vh.checkedMark.setVisibility(file.getSelectedState() == 1 ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    @Override
    public GroupFileModel getItem(int position) {
        return (GroupFileModel) items.get(position);
    }

    //拼接本地路径，路径需位于本地目录之内
    private File resolveLocalFile(String name) {
        // Canonical paths resolve "..", so a name such as "../x" that lands outside localDir gives
        // null, as does any IOException.
        File localFile = new File(localDir + File.separator + name);
        try {
            String basePath = new File(localDir + File.separator).getCanonicalPath();
            // The trailing separator stops a sibling such as "/data/dir2" from passing as inside
            // "/data/dir".
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            if (!localFile.getCanonicalPath().startsWith(basePath)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return localFile;
    }

    //主线程更新
    public void refreshOnUiThread() {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    //删除条目
    public void removeItem(final int position) {
        // position is captured now but applied when the runnable runs, so it indexes the list as
        // it is at that time.
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                items.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    //设置条目数据
    public void setItem(final int position, final GroupFileModel fileModel) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                items.set(position, fileModel);
                notifyDataSetChanged();
            }
        });
    }

    //设置条目集合
    public void setItems(final List items) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                GroupFileAdapter.this.items.clear();
                GroupFileAdapter.this.items.addAll(items);
                // An adapter built with troopId 0 takes the troop from the first item and loads
                // its users at that point.
                if (troopId == 0 && !GroupFileAdapter.this.items.isEmpty()) {
                    troopId = ((GroupFileModel) GroupFileAdapter.this.items.get(0)).getTroopId();
                    loadUsers();
                }
                notifyDataSetChanged();
            }
        });
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setLocalDir(String localDir) {
        this.localDir = localDir;
    }

    public void setSelectedItems(List selectedItems) {
        // Copied into the adapter's own list, so later additions or removals in the caller's list
        // do not reach it.
        this.selectedItems.clear();
        this.selectedItems.addAll(selectedItems);
    }
}
