/*
 * Lets the user pick videos and still images from four tabbed sources, or record a new clip, and
 * collects the picks in an ordered selection shown as a strip of removable thumbnails. Each tab
 * fragment reports a pick through a SelectListener that calls addPhoto, and every add or remove
 * rebuilds the strip from selectedPhotos. The title-bar action has two paths. When launched with
 * add_more set to 1, it returns the selection to the caller. Otherwise it converts still images to
 * short videos and opens VideoEditActivity with the result. Recording uses the system capture
 * intent with request code 12 and a fixed output file in the data directory.
 */
package com.fenvirel.ffmpeg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.BaseFragmentPagerAdapter;
import com.fenvirel.ffmpeg.model.EditorSimplePhoto;
import com.fenvirel.ffmpeg.model.EditorSimpleVideo;
import com.fenvirel.ffmpeg.select.PhotoFragment;
import com.fenvirel.ffmpeg.select.VSLocalFragment;
import com.fenvirel.ffmpeg.select.VSNetFragment;
import com.fenvirel.group.GroupFileFragment;
import com.fenvirel.im.table.Troop;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.VideoSelectViewPager;
import com.fenvirel.view.ViewPagerTab;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.NetWorkManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import selection.SelectListener;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ScreenInfo;
import app.util2.ToastUtils;
import app.util2.VideoEditor;

public class VideoSelectActivity extends BaseActivity implements View.OnClickListener {

    private VideoSelectViewPager viewPager;
    private ViewPagerTab viewPagerTab;
    private BaseFragmentPagerAdapter pagerAdapter;
    private VSLocalFragment localFragment;
    private VSNetFragment netFragment;
    private PhotoFragment photoFragment;
    private RelativeLayout photoContainer;
    /**
     * Created on the first pick and null until then. The empty-collection checks treat null as no
     * selection.
     */
    private List<EditorSimplePhoto> selectedPhotos;
    private RelativeLayout emptyView;
    private TextView countText;
    /**
     * Parsed from the "troop" extra as JSON, and left null when parsing throws. Null selects the
     * no-troop branch when the group file tab is set up and leaves the troop extra out when the
     * editor opens.
     */
    private Troop troop;
    private ImageView captureButton;
    private GroupFileFragment groupFileFragment;

    @Override
    protected int myLayoutId() {
        return R.layout.activity_my_video_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            troop = JSON.parseObject(getIntent().getStringExtra("troop"), Troop.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setTitle(R.string.filter_img);
        initViews();
    }

    @Override
    protected boolean needBackGround() {
        return false;
    }

    private void initViews() {

        photoContainer = (RelativeLayout) findViewById(R.id.photo_container);
        // The strip is as tall as one thumbnail: a quarter of the screen width after dpToPx(25) of
        // margins.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (ScreenInfo.width - BitmapUtil.dpToPx(25)) / 4);
        photoContainer.setLayoutParams(params);

        captureButton = (ImageView) findViewById(R.id.capture_button);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideoCapture();
            }
        });

        viewPager = (VideoSelectViewPager) findViewById(R.id.pager);
        // With a limit of 3 and four pages, every page stays within range of whichever page is
        // showing.
        viewPager.setOffscreenPageLimit(3);
        viewPagerTab = (ViewPagerTab) findViewById(R.id.tab);
        // Tabs stretch to fill the width for language types 1 and 2 and keep their natural width
        // for type 3. Other values leave the tab's default.
        switch (AppConfig.languageType) {
            case 1:
            case 2:
                viewPagerTab.setShouldExpand(true);
                break;
            case 3:
                viewPagerTab.setShouldExpand(false);
                break;
            default:
                break;
        }

        localFragment = new VSLocalFragment();
        localFragment.setSelectListener(new SelectListener() {
            @Override
            public void onSelect(EditorSimplePhoto photo) {
                addPhoto(photo);
            }
        });

        photoFragment = new PhotoFragment();
        photoFragment.setSelectListener(new SelectListener() {
            @Override
            public void onSelect(EditorSimplePhoto photo) {
                addPhoto(photo);
            }
        });

        groupFileFragment = new GroupFileFragment();
        // The first argument to init differs, and the troop is passed only when one was parsed.
        if (troop != null) {
            groupFileFragment.init(20, troop);
        } else {
            groupFileFragment.init(320, null);
        }
        groupFileFragment.setVideoSelectListener(new SelectListener() {
            @Override
            public void onSelect(EditorSimplePhoto photo) {
                addPhoto(photo);
            }
        });

        netFragment = new VSNetFragment();
        netFragment.setSelectListener(new SelectListener() {
            @Override
            public void onSelect(EditorSimplePhoto photo) {
                addPhoto(photo);
            }
        });

        // This page order fixes the indexes that onBackPressed relies on: 0 net, 1 local, 2 photo,
        // 3 group files. The names array must list its titles in that same order.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(netFragment);
        fragments.add(localFragment);
        fragments.add(photoFragment);
        fragments.add(groupFileFragment);
        String[] names = getResources().getStringArray(R.array.add_spread_array);
        pagerAdapter = new BaseFragmentPagerAdapter(fragments, getSupportFragmentManager(), names);
        viewPager.setAdapter(pagerAdapter);
        viewPagerTab.setViewPager(viewPager);

        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideoCapture();
            }
        });

        countText = (TextView) findViewById(R.id.photo_count);
        updateCountText(0);
    }

    private void updateCountText(int count) {
        // The span offsets are fixed character positions, so they depend on the translated
        // string's wording. For a formatted string of length 20 under language type 1 or 2,
        // characters 4 to 16 are coloured. Type 3 starts at 15 and stops 6 before the end, and
        // other types get no colour.
        SpannableString desStr = new SpannableString(String.format(getResources().getString(R.string.have_select_photo), count));
        switch (AppConfig.languageType) {
            case 1:
            case 2:
                desStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_label)), 4, desStr.length() - 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            case 3:
                desStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_label)), 15, desStr.length() - 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                break;
        }
        countText.setText(desStr);
    }

    @Override
    protected int myTitleBarTextMenu() {
        return R.string.next;
    }

    @Override
    protected void onTitleBarMenuClicked(int id) {
        // Only menu id 9 is handled; any other id does nothing.
        if (id == 9) {
            boolean addMore;
            try {
                // A missing extras bundle throws here, and the catch treats that as a new edit.
                addMore = getIntent().getExtras().getInt("add_more", 0) == 1;
            } catch (Exception e) {
                // no extras: continue with a new edit
                addMore = false;
            }
            if (addMore) {
                if (CommonUtils.isEmptyCollection(selectedPhotos)) {
                    ToastUtils.showToast(getResources().getString(R.string.contact_no_select));
                    return;
                }
                Intent intent = new Intent();
                // Returns the selection unconverted, still images included, with result code 1.
                intent.putExtra("videos", (Serializable) selectedPhotos);
                setResult(1, intent);
                finish();
                return;
            }

            if (CommonUtils.isNotEmptyCollection(selectedPhotos)) {
                // Conversion works on a copy, so selectedPhotos keeps its still images if the user
                // returns to this screen.
                convertImagesToVideos(selectedPhotos, new NetWorkManager.ResultCallback() {
                    @Override
                    public void onResult(boolean suc, Object object) {
                        if (suc) {
                            Intent intent = new Intent(VideoSelectActivity.this, VideoEditActivity.class);
                            intent.putExtra("videos", (Serializable) object);
                            if (troop != null) {
                                intent.putExtra("troop", JSON.toJSONString(troop));
                            }
                            // The editor launch is handed to BitmapUtil.runOnWorker rather than
                            // started directly inside the conversion callback.
                            BitmapUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(intent);
                                }
                            });
                        } else {
                            BitmapUtil.showToastResId(R.string.no_cache_enough);
                        }
                    }
                });
            } else {
                ToastUtils.showToast(getResources().getString(R.string.contact_no_select));
            }
        }
    }

    // Turns every still image in the list into a short video, keeping the original order.
    private void convertImagesToVideos(List<EditorSimplePhoto> photos, final NetWorkManager.ResultCallback callback) {
        // Still-image paths are collected together with their positions, so each converted video
        // can go back where its image sat. For [video, image, image], images holds two paths and
        // indexes holds [1, 2].
        final List<EditorSimplePhoto> photosCopy = new ArrayList<>(photos);
        List<String> images = new ArrayList<>(photosCopy.size() / 2);
        final List<Integer> indexes = new ArrayList<>(photosCopy.size() / 2);
        for (int i = 0; i < photosCopy.size(); i++) {
            EditorSimplePhoto photo = photosCopy.get(i);
            if (!(photo instanceof EditorSimpleVideo)) {
                images.add(photo.getLocalPath());
                indexes.add(i);
            }
        }

        if (images.size() > 0) {
            // Progress shows only when there is something to convert, and it is dismissed after
            // the caller's callback has run.
            showProgress();
            VideoEditor.imagesToVideos(images, 1.0f, new NetWorkManager.ResultCallback() {
                @Override
                public void onResult(boolean suc, Object object) {

                    if (suc) {
                        List<String> videos = (List<String>) object;
                        for (int i = 0; i < videos.size(); i++) {
                            // Output i is matched to indexes.get(i), so results are read in the
                            // same order as the paths sent in. In the example above, v0 replaces
                            // position 1 and v1 replaces position 2.
                            int index = indexes.get(i);
                            // Removing and then inserting at the same index keeps the list size
                            // unchanged, so the remaining recorded indexes still point at the
                            // right items.
                            photosCopy.remove(index);
                            EditorSimpleVideo photo = new EditorSimpleVideo();
                            photo.setLocalPathWithDuration(videos.get(i), true);
                            photosCopy.add(index, photo);
                        }
                        if (callback != null) {
                            callback.onResult(true, photosCopy);
                        }
                    } else {
                        if (callback != null) {
                            // On failure the caller still gets the copy, with its still images
                            // unchanged.
                            callback.onResult(false, photosCopy);
                        }
                    }

                    dismissProgress();

                }
            });
        } else {
            // With nothing to convert, the callback runs at once with the copy and no progress is
            // shown.
            if (callback != null) {
                callback.onResult(true, photosCopy);
            }
        }

    }

    private void addPhoto(EditorSimplePhoto photo) {
        if (selectedPhotos == null)
            selectedPhotos = new ArrayList<>(8);
        // Hides the empty prompt on the first pick. refreshSelectedPhotos shows it again once the
        // selection becomes empty.
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        selectedPhotos.add(photo);
        refreshSelectedPhotos();
    }

    private void refreshSelectedPhotos() {
        // The strip is rebuilt from scratch, so after any add or removal each thumbnail's tag and
        // view id match its current index.
        photoContainer.removeAllViews();
        if (CommonUtils.isEmptyCollection(selectedPhotos)) {
            emptyView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the capture button's space in the layout.
            captureButton.setVisibility(View.INVISIBLE);
            updateCountText(0);
            return;
        }

        int count = selectedPhotos.size();

        updateCountText(count);
        captureButton.setVisibility(View.VISIBLE);

        int paddingPx = BitmapUtil.dpToPx(5);
        // On a 1080 px screen where dpToPx(5) gives 15, each thumbnail is (1080 - 75) / 4 = 251 px
        // square.
        int centerItemSize = (ScreenInfo.width - paddingPx * 5) / 4;

        for (int i = 0; i < count; i++) {
            EditorSimplePhoto photo = selectedPhotos.get(i);
            View thumbView = createThumbnailView(this.getApplicationContext());
            WebImageView thumbImage = (WebImageView) thumbView.findViewById(R.id.artist_imageview);
            thumbImage.setMaxBitmapSize(centerItemSize);
            String url = photo.getPreviewUrl();
            if (photo instanceof EditorSimpleVideo) {
                String thumb = photo.getLocalPath();
                if (thumb.startsWith("http"))
                    thumb = NetWorkManager.getCachePath(thumb);

                thumbImage.loadThumbnail(url, thumb);
            } else {
                thumbImage.setImagePath(photo.getLocalPath());
            }
            ImageView removeView = (ImageView) thumbView.findViewById(R.id.image_remove);
            // The tag is the item's index. onClick reads it back to choose which selected item to
            // remove.
            removeView.setTag(i);
            removeView.setOnClickListener(this);
            // Consecutive ids let each thumbnail refer to the one before it as thumbView.getId() -
            // 1.
            thumbView.setId(R.id.photo_container_item + i);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(centerItemSize,
                    centerItemSize);
            // place each thumbnail to the right of the previous one
            if (i % 100 != 0)
                params.addRule(RelativeLayout.RIGHT_OF, thumbView.getId() - 1);
            params.leftMargin = paddingPx;
            photoContainer.addView(thumbView, params);
        }
    }

    /**
     * Builds a thumbnail cell in code: a center-cropped image filling the cell, with a small round
     * remove button at the top right. refreshSelectedPhotos looks up the ids set here.
     */
    private View createThumbnailView(Context context) {
        RelativeLayout rl = new RelativeLayout(context);
        WebImageView thumbnail = new WebImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnail.setId(R.id.artist_imageview);
        rl.addView(thumbnail, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        ImageView removeImage = new ImageView(context);
        removeImage.setId(R.id.image_remove);
        removeImage.setImageResource(R.drawable.remove_v2);
        int size = BitmapUtil.dpToPx(20);
        int paddingPx = BitmapUtil.dpToPx(3);
        removeImage.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        removeImage.setBackground(getResources().getDrawable(R.drawable.oval_shape_translate));
        RelativeLayout.LayoutParams removeParams = new RelativeLayout.LayoutParams(size, size);
        removeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        removeParams.rightMargin = removeParams.topMargin = BitmapUtil.dpToPx(2);
        rl.addView(removeImage, removeParams);
        return rl;
    }

    @Override
    public void onClick(View v) {
        // Only remove buttons use this listener. The tag unboxes to a primitive index, so
        // remove(int) deletes by position and not by value.
        int position = (int) v.getTag();
        selectedPhotos.remove(position);
        refreshSelectedPhotos();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {

        // Pages 1 to 3 get the first chance to consume Back. If that page's fragment returns
        // false, or the net page at index 0 is showing, the activity handles it.
        int index = viewPager.getCurrentItem();
        if (index == 1 && localFragment.onBackPressed()) {

        } else if (index == 3 && groupFileFragment.onBackPressed()) {

        } else if (index == 2 && photoFragment.onBackPressed()) {

        } else
            super.onBackPressed();
    }

    private void startVideoCapture() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Any file left by an earlier recording is deleted first, so the exists check in
        // onActivityResult passes only when the capture app wrote a new one.
        File file = new File(NetWorkManager.getDataDir(), "take_video");

        if (file.exists()) {
            file.delete();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, 12);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The clip is added only when the request code is 12, the result is OK and the output file
        // exists. It is added as a video built from the file's absolute path.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            File file = new File(NetWorkManager.getDataDir(), "take_video");
            if (file.exists()) {
                EditorSimpleVideo photo = new EditorSimpleVideo();
                photo.setLocalPathWithDuration(file.getAbsolutePath(), true);
                addPhoto(photo);
            }
        }
    }
}
