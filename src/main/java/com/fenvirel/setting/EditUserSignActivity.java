/*
 * Edits the signature passed in through the "data" extra and returns it with result code 1 when
 * the title bar menu is pressed. The text is kept to a width of 70 as measured by CommonUtils, and
 * a counter shows how much width remains. onCreate binds the views, fills the field and sets a
 * hint from session data. It then runs loadAnchorInfoCheck, whose AnchorInfoCheckCallback later
 * unlocks or locks the field and may rewrite the hint.
 */
package com.fenvirel.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.setting.model.AnchorInfoCheckModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

public class EditUserSignActivity extends BaseActivity {
   EditText signEditText;
   private TextView remainCountView;
   /**
    * True when the session anchor type is above 0; it is read only in onCreate to clear the hint.
    */
   private boolean hasFreeChance;
   private boolean isVip;
   private String originalSign;
   AnchorInfoCheckModel checkModel;

   private String editedSign;
   TextView hintView;
   @Override
   protected int myLayoutId() {
      return R.layout.A;
   }

   @Override
   protected int myTitleBarTextMenu() {
      return R.string.ae;
   }

   @Override
   protected void onTitleBarMenuClicked(int clickedId) {
      super.onTitleBarMenuClicked(clickedId);
      editedSign = signEditText.getText().toString();
      // A result is set only for non-empty text that differs from the original, so clearing the
      // field or leaving it unchanged finishes without setting a result here.
      if(CommonUtils.isNotEmptyText(editedSign) && !editedSign.equals(originalSign))
         setResult(1,new Intent().putExtra("data", signEditText.getText().toString()));
      finish();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setTitle(R.string.qq);

      signEditText = findViewById(R.id.z8);
      remainCountView = findViewById(R.id.A8);
      // The watcher is added after setText below, so this "70" stays even for a non-empty original
      // sign until the first edit.
      remainCountView.setText("70");
      hintView = findViewById(R.id.B8);

      originalSign = getIntent().getStringExtra("data");
      signEditText.setText(originalSign);

      signEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            BitmapUtil.hideKeyboard(EditUserSignActivity.this);
            signEditText.clearFocus();
            return false;
         }
      });
      signEditText.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            // line breaks are stripped and the text is cut to a width of 70
            String text = s.toString().replace("\n", "");
            // The remaining count is 70 minus the measured width. For example, text of width 10
            // shows 60.
            int byteCount = CommonUtils.utf8ByteWidth(text);
            remainCountView.setText(String.valueOf(70 - byteCount));
            String result = CommonUtils.truncateToByteWidth(70, text);
            String origin = signEditText.getText().toString();
            // setText reenters this watcher with the truncated text, which then equals the field
            // and stops the loop. That second pass also corrects a negative count, such as -10 for
            // pasted text of width 80, to the truncated value.
            if (!result.equals(origin)) {
               signEditText.setText(result);
               // setText resets the caret, so it is moved back to the end.
               signEditText.setSelection(result.length());
            }
         }

         @Override
         public void afterTextChanged(Editable s) {
         }
      });

      // The keyboard is shown and the caret is placed at the end after a 200 ms delay.
      BitmapUtil.postToMainDelayed(new Runnable() {
         @Override
         public void run() {
            BitmapUtil.showKeyboard(signEditText);
            signEditText.setSelection(signEditText.getText().toString().length());
         }
      }, 200);
      hasFreeChance = SessionManager.getInstance().getAnchorType() > 0;
      isVip = SessionManager.getInstance().isVip();
      if(hasFreeChance)hintView.setText("");
      else hintView.setText(String.format(getString(R.string
              .oq), isVip? 1:60));

      // The request is started last, so the fields the callback touches are already assigned.
      loadAnchorInfoCheck();
   }
   private void loadAnchorInfoCheck() {
      ApiRequest request = new ApiRequest("api/synch/get_anchor_info_check");
      request.setResponseClass(AnchorInfoCheckModel.class);
      request.setCallback(new AnchorInfoCheckCallback(EditUserSignActivity.this)).execute();
   }

}
