/*
 * Shows a fixed string with two ways to copy it to the clipboard, one of which then opens an
 * external web page. A per-instance copied flag records that the string has been copied. The
 * button therefore copies and toasts only if the icon has not already done so, and it opens the
 * page in either case.
 */
package com.fenvirel.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;

import app.util2.ActivityNavigator;
import app.util2.ToastUtils;

public class AppCodeActivity extends BaseActivity implements View.OnClickListener {


    private Button beianButton;
    private ImageView copyIcon;

    /**
     * Starts false for each new instance of the activity; only the two click handlers set it.
     */
    private boolean copied = false;

    private void initViews() {
        copyIcon = (ImageView) findViewById(R.id.I0);
        copyIcon.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                try {
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies R.string.xi under an empty clip label and confirms with a toast; a
                    // clipboard error is only printed.
                    clipboard.setPrimaryClip(ClipData.newPlainText("",getString(R.string.xi)));
                    ToastUtils.show(R.string.a6);
                    copied=true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        beianButton = (Button) findViewById(R.id.J0);
        beianButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                // Unlike the icon handler, this copy is not wrapped in a try, so a clipboard error
                // here would end the click before the page opens.
                if (!copied){
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("",getString(R.string.xi)));
                    ToastUtils.show(R.string.a6);
                    copied=true;
                }
                // Opens the page whether or not this press did the copy.
                ActivityNavigator.openWebPage(AppCodeActivity.this, "http://beian.miit.gov.cn");

            }

        });
    }

    @Override
    protected int myLayoutId() {
        return R.layout.e;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.wi);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
