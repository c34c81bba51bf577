/*
 * Shows a troop's name, circular avatar and a 460 by 460 QR code generated from its id.
 * Long-pressing the QR image saves a snapshot of a container view to the gallery. The press first
 * changes the hint text, then posts a task 100 ms later. That task takes the container's drawing
 * cache, writes it as a JPEG, inserts it into MediaStore, requests a media scan, and shows a
 * success or failure toast.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.table.Troop;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.NetWorkManager;

import java.io.File;
import java.io.FileNotFoundException;

import app.util2.BitmapUtil;
import app.util2.QrCodeUtil;

public class TroopAvatarDialog extends Dialog {

    private long troopId;

    public TroopAvatarDialog(Context context, long troopId) {
        super(context);
        this.troopId = troopId;
    }


    private TextView hintText;
    private View drawingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the agreement dialogs, a tap outside closes this one.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.m3);
        hintText = (TextView) findViewById(R.id.yg);
        drawingView = findViewById(R.id.Aa);
        // Enabled up front so getDrawingCache in the long-press task returns a bitmap of the
        // container.
        drawingView.setDrawingCacheEnabled(true);
        // Looked up once from ManagerContact by troopId and used for both the name and the avatar.
        Troop oneTroop = ManagerContact.getInstance().getOneTroop(troopId);
        ((TextView) findViewById(R.id.tm)).setText(oneTroop.gainName());
        ImageView qrcodeImg = (ImageView) findViewById(R.id.C1);
        qrcodeImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                hintText.setText(R.string.Vn);
                // Posting on drawingView's queue after the hint change means the capture runs
                // after the new hint text is set.
                drawingView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap bm = drawingView.getDrawingCache();
                            File file = new File(NetWorkManager.getFilePath("jpg"));
                            // Missing parent directories of the generated path are created before
                            // the file itself.
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            file.createNewFile();
                            BitmapUtil.saveBitmapAsJpeg(bm, file);
                            // 其次把文件插入到系统图库
                            try {
                                // Copies the image into MediaStore with the current time in
                                // milliseconds as its title. A FileNotFoundException here is only
                                // printed, so the scan and success toast still follow.
                                MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
                                        file.getAbsolutePath(), String.valueOf(System.currentTimeMillis()), null);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            // 最后通知图库更新
                            MediaScannerConnection.scanFile(SlothChat.getInstance().getAppContext(), new String[] { file.getAbsolutePath() }, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        // Once scanning completes, broadcasts
                                        // ACTION_MEDIA_SCANNER_SCAN_FILE with the returned uri.
                                        public void onScanCompleted(String path, Uri uri) {
                                            getContext().sendBroadcast(
                                                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                        }
                                    });
                            BitmapUtil.showToastResIdWithDuration(R.string.mg, Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                            // Any other failure in capturing, creating or writing the file ends
                            // here with the failure toast, and no scan is requested.
                            BitmapUtil.showToastResIdWithDuration(R.string.lg, Toast.LENGTH_SHORT);
                        }
                    }
                }, 100);
                // Returning true consumes the long press, so no ordinary click is delivered
                // afterwards.
                return true;
            }
        });
        ((WebImageView) findViewById(R.id.um)).setCircleAvatarImageUrls(oneTroop.getHeadicon());
        // The trailing null argument is passed straight to QrCodeUtil along with the troop id and
        // the 460 by 460 size.
        Bitmap bitmap = QrCodeUtil.encodeType2QrCode(troopId, 460, 460, null);
        qrcodeImg.setImageBitmap(bitmap);
    }
}
