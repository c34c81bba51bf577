/*
 * Displays the signed-in user's nickname and location, plus a QR code built from the user id
 * together with the avatar bitmap. A long press saves that QR image to the gallery. The QR code is
 * drawn only when the avatar bitmap arrives through the WebImageView callback, so the save handler
 * depends on that load having finished.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.social.model.SocialContact;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.NetWorkManager;

import java.io.File;
import java.io.FileNotFoundException;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.QrCodeUtil;

public class ProfileDialog extends Dialog {
	public ProfileDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.b5);

		final SocialContact contact = SessionManager.getInstance().getCurrentUserOrRestore();
		TextView nickname = (TextView) findViewById(R.id.tm);
		nickname.setText(contact.getNickname());
		TextView location = (TextView) findViewById(R.id.sm);
		// Location shows only when both parts have text and the country is not the literal string
		// "null"; for example, country "null" with any city still gives an empty label.
		if (CommonUtils.isNotEmptyText(contact.getCountry()) && CommonUtils.isNotEmptyText(contact.getCity())
				&& !"null".equals(contact.getCountry())) {
			location.setText(contact.getCountry() + " " + contact.getCity());
		} else {
			location.setText("");
		}

		final ImageView qrcode = (ImageView) findViewById(R.id.C1);
		qrcode.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				try {
					// Any failure here, such as a drawable that is null or not a BitmapDrawable
					// because the avatar has not loaded yet, falls through to the outer catch and
					// the failure toast.
					BitmapDrawable bmpDraw = (BitmapDrawable) qrcode.getDrawable();
					Bitmap bmp = bmpDraw.getBitmap();
					File file = new File(NetWorkManager.getFilePath("jpg"));
					if (!file.getParentFile().exists())
						file.getParentFile().mkdirs();
					file.createNewFile();
					BitmapUtil.saveBitmapAsJpeg(bmp, file);

					try {
						// The MediaStore insert has its own catch, so a FileNotFoundException
						// there is only logged and the scan and success toast still run.
						MediaStore.Images.Media.insertImage(getContext().getContentResolver(), file.getAbsolutePath(),
								String.valueOf(System.currentTimeMillis()), null);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					MediaScannerConnection.scanFile(SlothChat.getInstance().getAppContext(),
							new String[] { file.getAbsolutePath() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {
									getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
								}
							});
					BitmapUtil.showToastResIdWithDuration(R.string.mg, Toast.LENGTH_SHORT);
				} catch (Exception e) {
					e.printStackTrace();
					BitmapUtil.showToastResIdWithDuration(R.string.lg, Toast.LENGTH_SHORT);
				}
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});

		// 头像
		WebImageView image = (WebImageView) findViewById(R.id.um);
		image.setBitmapSetDelegate(new WebImageView.OnBitmapSetListener() {
			@Override
			public void onBitmapSet(WebImageView view, Bitmap loaded) {
				// The avatar gets a 30 margin and is then handed, with the user id, to the QR
				// encoder at 460 by 460.
				Bitmap bitmap = BitmapUtil.addMargin(loaded, 30);
				qrcode.setImageBitmap(QrCodeUtil.encodeType1QrCode(contact.getUserId(), 460, 460, bitmap));
			}
		});
		image.loadImageUrl(contact.getHeadIcon(), BitmapUtil.dpToPx(15));
	}
}
