/*
 * Dialog with a message, three text fields, three buttons and a captcha image fetched from the
 * server. The constructor inflates the layout and routes the captcha image and all three buttons
 * to this class's onClick. It then sizes the container and starts the first captcha download.
 * Tapping the image downloads a new captcha, and each button reports its number 1, 2 or 3 to
 * OnInputActionListener. Every setter addresses fields and buttons by the same 1-based index and
 * ignores indices outside 1 to 3, while getInputText returns an empty string for them.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.base.AppConfig;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.NetWorkManager;

import app.request.CaptchaImageRequest;
import app.callback.DownloadCallback;

import java.util.Map;
import java.util.regex.Pattern;

import app.util2.BitmapUtil;
import app.util2.ScreenInfo;
import app.util2.UrlUtils;

public class VerifyCodeDialog extends Dialog implements View.OnClickListener{

	/**
	 * Index 1 to 3 picks a field and returns its current text as a new String.
	 */
	public String getInputText(int input){
		switch (input){
			case 1: return firstInput.getEditableText().toString();
			case 2: return secondInput.getEditableText().toString();
			case 3: return thirdInput.getEditableText().toString();
		}
		return "";
	}
	/**
	 * Holds the request in flight; both the bitmap success callback and the failure callback reset
	 * it to null.
	 */
	private CaptchaImageRequest cr;
	/**
	 * Each call builds a new request, so tapping the image while a download is running replaces cr
	 * and queues a second download.
	 */
	public void loadCaptcha(){
		String url = UrlUtils.buildUrl(AppConfig.baseUrl + "/api/user/verify_code").toString();
		cr = new CaptchaImageRequest(url, 100, 50, new DownloadCallback() {
			@Override
			public void onSuccess(Bitmap bmp) {
				super.onSuccess(bmp);

				// A null bitmap leaves the current image in place.
				if(bmp != null){
					BitmapUtil.runOnWorker(new Runnable() {
						@Override
						public void run() {
							captchaImage.setImageBitmap(bmp);
						}
					});
				}
				cr = null;
			}

			@Override
			public void onSuccess(Map headers, byte[] result) {
				super.onSuccess(headers, result);
				String cookie = (String) headers.get("Set-Cookie");
			}

			@Override
			public void onFailure(int e, String statusMessage) {
				super.onFailure(e, statusMessage);
				cr = null;
			}

		}){
			// Hands the response headers to the callback as well
			@Override
			protected void onBitmapLoaded(Map headers, Bitmap data) {
				super.onBitmapLoaded(headers, data);
				// Passes null for the bytes, so the headers overload receives only the headers.
				callback.onSuccess(headers,null);
			}
		};
		cr.getHeaders().put("cookie", NetWorkManager.getCookie());
		NetWorkManager.getManager().add(cr);
	}

	private OnInputActionListener listener;

	private View container;
	private TextView messageView;
	private EditText firstInput;
	private EditText secondInput;
	private EditText thirdInput;

	private Button firstButton;
	private Button secondButton;
	private Button thirdButton;

	private ImageView captchaImage;

	public VerifyCodeDialog(Context context) {
		this(context, 0);
	}

	public VerifyCodeDialog(Context context, int themeResId) {
		super(context, themeResId);
		setContentView(R.layout.xd_pay_verify_code_dialog);

		container = findViewById(R.id.ll_container);

		messageView = findViewById(R.id.tv_message);
		firstInput = findViewById(R.id.et_call_cost);
		secondInput = findViewById(R.id.et_verify_code);
		thirdInput = findViewById(R.id.et_password);

		firstButton = findViewById(R.id.btn_call);
		secondButton = findViewById(R.id.btn_cancel_call);
		thirdButton = findViewById(R.id.btn_verify_code);

		captchaImage = findViewById(R.id.iv_captcha);

		captchaImage.setOnClickListener(this);
		firstButton.setOnClickListener(this);
		secondButton.setOnClickListener(this);
		thirdButton.setOnClickListener(this);


		ViewGroup.LayoutParams lp = container.getLayoutParams();
		// The width is the screen width minus 80 dp, e.g. 1080 px with dpToPx(80) returning 240
		// leaves 840 px.
		lp.width = ScreenInfo.screenWidth - BitmapUtil.dpToPx(80);
		container.setLayoutParams(lp);

		// The first captcha is requested when the dialog is built, before it is shown.
		loadCaptcha();
	}

	/**
	 * Each call adds another watcher and none is ever removed, so calling twice for one index runs
	 * the filter twice on each change.
	 */
	public void addInputFilter(int index){
		switch (index){
			case 1:{
				firstInput.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						String editable = firstInput.getText().toString();
						// Removes the characters matched by AppConfig.invalidCharPattern, then
						// trims the result.
						String str = Pattern.compile(AppConfig.invalidCharPattern).matcher(editable).replaceAll("").trim();
						// setText fires this watcher again. The second pass finds nothing to
						// change, which ends the loop, and the cursor is moved to the end.
						if (!editable.equals(str)) {
							firstInput.setText(str);
							firstInput.setSelection(str.length());
						}
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
			} break;
			case 2:{
				secondInput.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						String editable = secondInput.getText().toString();
						// Removes every character outside the listed set of letters, digits and
						// listed punctuation, then trims. For example, "ab c" loses the space and
						// becomes "abc".
						String str = Pattern.compile("[^a-zA-Z0-9_@*%$!#?~&^(){}<>+|\u2018\u2019':,;./\\\\]").matcher(editable).replaceAll("").trim();
						if (!editable.equals(str)) {
							secondInput.setText(str);
							secondInput.setSelection(str.length());
						}
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
			} break;
			case 3:{
				thirdInput.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						String editable = thirdInput.getText().toString();
						// Uses the same filter as the second field.
						String str = Pattern.compile("[^a-zA-Z0-9_@*%$!#?~&^(){}<>+|\u2018\u2019':,;./\\\\]").matcher(editable).replaceAll("").trim();
						if (!editable.equals(str)) {
							thirdInput.setText(str);
							thirdInput.setSelection(str.length());
						}
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
			} break;
		}
	}

	public void setInputType(int index,int inputType){
		switch (index){
			case 1 : firstInput.setInputType(inputType); break;
			case 2 : secondInput.setInputType(inputType); break;
			case 3 : thirdInput.setInputType(inputType); break;
		}
	}
	public void setCaptchaVisibility(int visibility){
		captchaImage.setVisibility(visibility);
	}

	public void setThirdButtonVisibility(int visibility){
		thirdButton.setVisibility(visibility);
	}

	public void setInputHint(int input,String text){
		switch (input){
			case 1: firstInput.setHint(text); break;
			case 2: secondInput.setHint(text); break;
			case 3: thirdInput.setHint(text); break;
		}
	}

	public void setButtonText(int input,String text){
		switch (input){
			case 1: firstButton.setText(text); break;
			case 2: secondButton.setText(text); break;
			case 3: thirdButton.setText(text); break;
		}
	}

	public void setListener(OnInputActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Each button reports its own index, and with no listener set a tap does nothing.
		if(v == thirdButton){
			if(listener != null)
				listener.onAction(3);
		}else if(v == firstButton){
			if(listener != null)
				listener.onAction(1);
		}else if(v == secondButton){
			if(listener != null)
				listener.onAction(2);
		}else if(v == captchaImage){
			// Tapping the captcha image fetches a new one.
			loadCaptcha();
		}
	}

	public void setMessageView(String str) {
		messageView.setText(str);
	}

	public interface OnCookieListener{
	}

	public interface OnInputActionListener{
        void onAction(int index);
    }
}
