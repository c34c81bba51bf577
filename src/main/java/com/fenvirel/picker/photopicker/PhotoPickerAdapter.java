/*
 * Backs the photo grid by holding the album's files and a list of ticked files, and builds square
 * cells a third of the screen wide. Each cell's holder stores the file in the tags of both its
 * thumbnail and its check mark, so one click listener can tell which file was touched. Tapping the
 * check mark toggles the file's membership in the ticked list, up to maxCount files, and tapping
 * the thumbnail opens an image viewer. The ticked state lives only in selectedImages, and every
 * getView redraws the cell from it.
 */
package com.fenvirel.picker.photopicker;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ScreenInfo;

public class PhotoPickerAdapter extends BaseAdapter {

    /**
     * Held weakly so the adapter does not keep the activity alive. Each use calls get() and
     * expects the activity to still be there.
     */
    private WeakReference<Activity> activityRef;
    private List localFiles;
    /**
     * getSelected hands out this list itself, so the caller sees later changes. contains and
     * remove match files by LocalFile equality.
     */
    private final List selectedImages = new ArrayList();
    private int maxCount;

    /**
     * The initial files are added to the adapter's own list rather than keeping the caller's list.
     * A null or empty list leaves nothing ticked.
     */
    public PhotoPickerAdapter(Activity activity, List initSelected, int maxCount) {
        activityRef = new WeakReference<Activity>(activity);
        this.maxCount = maxCount;
        if (CommonUtils.isNotEmptyCollection(initSelected)) {
            selectedImages.addAll(initSelected);
        }
    }


    public List getSelected() {
        return selectedImages;
    }

    /**
     * Stores the list as given and posts a redraw through BitmapUtil.runOnWorker. getCount reports
     * 0 until a non-null list has been set.
     */
    public void setImages(List imageFiles) {
        localFiles = imageFiles;
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return null != localFiles ? localFiles.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null != localFiles ? (LocalImageHelper.LocalFile) localFiles.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = null;
        // Each cell is a third of the screen width, matching the three columns the activity sets.
        // On a 1080-pixel-wide screen that gives 360-pixel squares.
        int width = ScreenInfo.width / 3;
        PhotoViewHolder holder = null;
        if (null == convertView) {
            view = View.inflate(activityRef.get(), R.layout.T4, null);
            holder = new PhotoViewHolder(view);
            holder.image.setMaxBitmapSize(BitmapUtil.dpToPx(80));
            view.setTag(holder);
            view.setLayoutParams(new AbsListView.LayoutParams(width, width));
        } else {
            view = convertView;
        }
        // A recycled view reuses the holder stored in its tag, and the bitmap limit is set to the
        // cell width on every bind.
        holder = (PhotoViewHolder) view.getTag();
        holder.image.setMaxBitmapSize(width);
        LocalImageHelper.LocalFile item = (LocalImageHelper.LocalFile) localFiles.get(i);
        // The tick is recomputed from selectedImages on each call, so a recycled cell never shows
        // the tick of the file it showed before.
        holder.bind(item, selectedImages.contains(item));

        return view;
    }

    private class PhotoViewHolder implements View.OnClickListener {
        private WebImageView image;
        private ImageView checkView;

        public PhotoViewHolder(View parent) {
            this.image = (WebImageView) parent.findViewById(R.id.al);
            image.setDefaultDrawable(R.mipmap.g);
            this.checkView = (ImageView) parent.findViewById(R.id.Zk);
            image.setOnClickListener(this);
            checkView.setOnClickListener(this);
        }

        /**
         * Both views get the file as their tag, so onClick can find the file without knowing its
         * position.
         */
        public void bind(LocalImageHelper.LocalFile localImage, boolean selected) {
            checkView.setTag(localImage);
            image.setTag(localImage);
            image.setImageURI(Uri.parse(localImage.getUri()));
            checkView.setImageDrawable(activityRef.get().getResources().getDrawable(selected ? R.drawable.Q : R.drawable.S));
        }

        @Override
        public void onClick(View view) {
            LocalImageHelper.LocalFile localFile = (LocalImageHelper.LocalFile) view.getTag();
            if (view == checkView) {
                if (getSelected().contains(localFile)) {
                    getSelected().remove(localFile);
                } else {
                    // Adding is refused once the list already holds maxCount files. For example,
                    // with maxCount 3 and three files ticked, a fourth tap only shows the limit
                    // message.
                    if (getSelected().size() >= maxCount) {
                        BitmapUtil.showToastWithDuration(String.format(activityRef.get().getString(R.string.Wi), maxCount), Toast.LENGTH_SHORT);
                    } else {
                        getSelected().add(localFile);
                    }
                }
                // Redraws every cell so the changed check mark becomes visible.
                notifyDataSetChanged();
            } else {
                String uri = localFile.getUri();
                ArrayList<String> uriList = new ArrayList<String>(1);
                uriList.add(uri);
                // The viewer gets a list with one element, so only the tapped image is shown.
                ActivityNavigator.openImageViewerAtMode(activityRef.get(), uriList, 0, 1);
            }
        }
    }
}
