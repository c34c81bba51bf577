/*
 * Shows the images of one album in a three-column grid so the user can tick some of them and
 * return them to the caller. The grid and its PhotoPickerAdapter are built from the launching
 * intent's extras (max_count, selected_images, album_key) when myLayoutView is called. The adapter
 * keeps the ticked list, and the title bar menu copies that list into the result intent. Pressing
 * back returns a cancelled result with no data.
 */
package com.fenvirel.picker.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.synchfun.R;

import java.io.Serializable;
import java.util.List;

public class PhotoPickerActivity extends BaseActivity {

    private GridView gridView;

    private PhotoPickerAdapter adapter;


    /**
     * Every extra is read before the adapter is filled. If max_count is absent it is 0, so the
     * adapter refuses every new tick. The caller must pass selected_images as a serializable List
     * of LocalFile, because the cast is not checked.
     */
    private void initGridView(Context ctx) {
        this.gridView = new GridView(ctx);
        gridView.setNumColumns(3);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        int maxCount = getIntent().getIntExtra("max_count", 0);
        List<LocalImageHelper.LocalFile> initialImages = (List<LocalImageHelper.LocalFile>) getIntent().getSerializableExtra("selected_images");
        adapter = new PhotoPickerAdapter(this, initialImages, maxCount);
        String albumId = getIntent().getStringExtra("album_key");
        adapter.setImages(LocalImageHelper.getInstance().getFilesInAlbum(albumId));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LocalImageHelper.LocalFile item = (LocalImageHelper.LocalFile) adapterView.getItemAtPosition(i);
            }
        });
    }

    @Override
    protected View myLayoutView() {
        // The grid and the adapter are created here, so the adapter that onTitleBarMenuClicked
        // reads exists only after this method has run.
        initGridView(this.getApplicationContext());
        return gridView;
    }

    @Override
    protected int myTitleBarTextMenu() {
        return R.string.Ui;
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED, null);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Vi);
    }

    @Override
    protected void onTitleBarMenuClicked(int menuString) {
        // Only menu value 9 returns a result. The ticked list goes back under "images" with result
        // code 10, which the caller must test for instead of RESULT_OK.
        if (menuString == 9) {
            Intent result = new Intent();
            result.putExtra("images", (Serializable) adapter.getSelected());
            setResult(10, result);
            finish();
        }
    }
}
