/*
 * Shows a full-screen, swipeable viewer for the image paths or URLs given in the intent extras
 * "images" and "position". myLayoutView calls setupViewPager, which builds a ViewPager. GIF
 * sources get a GifView page and every other source gets an image page. Below the pager it adds
 * either a row of dots (2 to 5 images) or an "n/total" counter (6 or more), and the page-change
 * listener keeps that in step. A long press on an image page opens a menu that saves the current
 * image and, when a QR code is found, opens the page for its content. Remote bitmaps call back
 * through onBitmapSet to pick their scale type.
 */
package com.fenvirel.picker.photopicker;

import app.dialog.OptionListDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.activity.ImageSaveHelper;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.FileTypeUtils;
import com.fenvirel.view.GifView;
import com.fenvirel.view.TouchImageView;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.NetWorkManager;

import java.io.File;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.PrefsStore;
import app.util2.QrCodeUtil;
import app.util2.ScreenInfo;

/**
 * Acts as the click listener for image pages and as the bitmap delegate for pages loaded from http
 * URLs.
 */
public class ImageViewActivity extends BaseActivity implements View.OnClickListener, WebImageView.OnBitmapSetListener {
   private ViewPager pager;
   private PagerAdapter pagerAdapter;
   private LinearLayout indicatorLayout;
   private TextView pageCounter;
   private List images;
   private int mode = 0;

   protected void onCreate(Bundle savedInstanceState) {
      // Read before super.onCreate, so the value is already set while the base class builds the
      // screen.
      this.mode = this.getIntent().getIntExtra("mode", 0);
      super.onCreate(savedInstanceState);
   }

   private void showImageMenu(final String srcPath) {
      // srcPath is the cache path of the current page's key, as the long-click listener passes it.
      ImageSaveHelper.scanImage(srcPath, new ImageSaveHelper.SaveCallback() {
         @Override
         public void onScanned(Bitmap altMap, final String path) {
            final QrCodeUtil.QrDecodeResult qrResult = QrCodeUtil.decodeQrContent(path);
            // The QR entry is added only when getValid() returns 1. The save entry is always index
            // 0 and the QR entry is index 1.
            String[] menu = qrResult.getValid() != 1 ? new String[]{"保存"} : new String[]{"保存", "识别二维码"};
            OptionListDialog od = new OptionListDialog(ImageViewActivity.this, menu);
            od.setOnItemSelectListener(new OptionListDialog.OnItemSelectListener() {
               public void onItemSelect(Dialog dialog, int which) {
                  if (which == 0) {
                     // Saving uses the page's original key rather than the scanned cache path. It
                     // runs on a new thread.
                     final String currentPath = (String)ImageViewActivity.this.images.get(ImageViewActivity.this.pager.getCurrentItem());
                     (new Thread(new Runnable() {
                        public void run() {
                           int saved = PrefsStore.saveImage(currentPath);
                           // A result of 0 and a result of -1 each pick their own message, and any
                           // other value picks a third.
                           BitmapUtil.showToastResIdWithDuration(saved == 0 ? R.string.mg : (saved == -1 ? R.string.lg : R.string.kg), Toast.LENGTH_SHORT);
                        }
                     })).start();
                  } else if (which == 1) {
                     // Type 1 is read as a user id, type 0 as a web address and type 2 as a troop
                     // id. The ids are parsed with 0 as the fallback argument. Any other type only
                     // shows a toast.
                     if (qrResult.getType() == 1) {
                        long targetId = CommonUtils.parseLongOr(qrResult.getContent(), 0);
                        ActivityNavigator.openUserInfoFromCircle(ImageViewActivity.this, targetId, 2, 0);
                     } else if (qrResult.getType() == 0) {
                        ActivityNavigator.openWebPage(ImageViewActivity.this, qrResult.getContent());
                     } else if (qrResult.getType() == 2) {
                        long targetId = CommonUtils.parseLongOr(qrResult.getContent(), 0);
                        ActivityNavigator.openTroopInfoWithDetails(ImageViewActivity.this, targetId, "", "", "");
                     } else {
                        BitmapUtil.showToast("无法识别二维码");
                     }
                  }

               }
            });
            od.show();
         }

         @Override
         public void onFailed() {
            // If the scan fails, the menu offers only saving.
            OptionListDialog od = new OptionListDialog(ImageViewActivity.this, new String[]{"保存"});
            od.setOnItemSelectListener(new OptionListDialog.OnItemSelectListener() {
               public void onItemSelect(Dialog dialog, int which) {
                  if (which == 0) {
                     final String currentPath = (String)ImageViewActivity.this.images.get(ImageViewActivity.this.pager.getCurrentItem());
                     (new Thread(new Runnable() {
                        public void run() {
                           int saved = PrefsStore.saveImage(currentPath);
                           BitmapUtil.showToastResIdWithDuration(saved == 0 ? R.string.mg : (saved == -1 ? R.string.lg : R.string.kg), Toast.LENGTH_SHORT);
                        }
                     })).start();
                  }

               }
            });
            od.show();
         }
      });
   }

   private void setupViewPager(RelativeLayout contentView, final Context appctx) {
      this.images = (List)this.getIntent().getSerializableExtra("images");
      int curPos = this.getIntent().getIntExtra("position", 0);
      // The page count is fixed here. getCount keeps returning this value even if images changes
      // later.
      final int count = this.images == null ? 0 : this.images.size();
      this.pager = new ViewPager(appctx);
      RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      contentView.addView(this.pager, vlp);
      this.pagerAdapter = new PagerAdapter() {
         public Object instantiateItem(ViewGroup container, int position) {
            TouchImageView image = new TouchImageView(ImageViewActivity.this.getApplicationContext());
            // Limits decoding to 80% of the longer screen side. On a 1080×2340 screen that is 0.8
            // × 2340 = 1872 px.
            int maxSide = Math.max(ScreenInfo.screenWidth, ScreenInfo.screenHeight);
            int mx = (int)(0.8 * maxSide);
            image.setMaxBitmapSize(mx);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setDefaultDrawable(R.mipmap.g);
            String key = (String)ImageViewActivity.this.images.get(position);
            // A page with an empty key shows only the default drawable. It has a tap listener but
            // no long-press menu.
            if (!CommonUtils.isNotEmptyText(key)) {
               image.setOnClickListener(ImageViewActivity.this);
               container.addView(image);
               return image;
            } else {
               String gifPath = "";
               if (key != null && key.endsWith(".gif")) {
                  gifPath = key;
               } else if (key.startsWith("content://")) {
                  Uri gifUri = Uri.parse(key);
                  gifPath = FileTypeUtils.getFilePathFromUri(ImageViewActivity.this, gifUri);
                  if (gifPath == null || !gifPath.endsWith(".gif")) {
                     gifPath = "";
                  }
               }

               // The GIF is wrapped in a FrameLayout, and the frame is the page object. GIF pages
               // get no tap or long-press listeners.
               if (!gifPath.equals("")) {
                  GifView gifView = new GifView(ImageViewActivity.this.getApplicationContext());
                  FrameLayout frame = new FrameLayout(ImageViewActivity.this.getApplicationContext());
                  gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                  // The GIF stays centred at its own size.
                  FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                  flp.gravity = Gravity.CENTER;
                  frame.addView(gifView, flp);
                  container.addView(frame);
                  // A remote GIF plays from the network cache when a valid cached file exists, and
                  // otherwise loads from the URL.
                  if (gifPath.startsWith("http")) {
                     String cache = NetWorkManager.getCachePath(gifPath);
                     boolean b = PrefsStore.isValidFile(new File(cache));
                     if (b) {
                        gifView.setGifFilePath(cache);
                     } else {
                        gifView.setGifUrl(gifPath);
                     }
                  } else {
                     File f = new File(gifPath);
                     if (f.exists() && f.isFile()) {
                        gifView.setGifFilePath(gifPath);
                     } else {
                        // A local GIF path that is not an existing regular file falls back to the
                        // default drawable.
                        gifView.setDefaultDrawable(R.mipmap.g);
                     }
                  }

                  return frame;
               } else {
                  if (key.startsWith("content://")) {
                     image.setImageURI(Uri.parse(key));
                  } else if (key.startsWith("http")) {
                     // Only http images register the delegate, so onBitmapSet runs only for them.
                     image.setBitmapSetDelegate(ImageViewActivity.this);
                     image.setImageUrl(key);
                  } else {
                     // Plain file paths are decoded with the full longer screen side, not the 80%
                     // limit set above.
                     image.setImageBitmap(BitmapUtil.loadBitmap(key, maxSide));
                  }

                  image.setOnClickListener(ImageViewActivity.this);
                  image.setOnLongClickListener(new View.OnLongClickListener() {
                     public boolean onLongClick(View view) {
                        // Looks up the page that is showing when the press happens, through
                        // pager.getCurrentItem, and passes its cache path to the menu.
                        String currentPath = NetWorkManager.getCachePath((String)ImageViewActivity.this.images.get(ImageViewActivity.this.pager.getCurrentItem()));
                        ImageViewActivity.this.showImageMenu(currentPath);
                        return true;
                     }
                  });
                  container.addView(image);
                  return image;
               }
            }
         }

         public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null && object instanceof View) {
               // instantiateItem added the returned view (an image or a frame) to the container,
               // so removing that same object cleans up the page.
               container.removeView((View)object);
            }

         }

         public int getCount() {
            return count;
         }

         public boolean isViewFromObject(View view, Object o) {
            // Identity check works because the page object is the view itself.
            return view == o;
         }
      };
      this.pager.setAdapter(this.pagerAdapter);
      if (this.pagerAdapter.getCount() > 1) {
         // Keeps up to 3 neighbours alive on each side. With 2 images the limit is 1, and with 10
         // images it is 3. Single-image pagers keep the default.
         this.pager.setOffscreenPageLimit(Math.min(this.pagerAdapter.getCount() - 1, 3));
      }

      this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
         }

         public void onPageSelected(int position) {
            ImageViewActivity.this.updateIndicator(position);
            ImageViewActivity.this.updateCounter(position);
         }

         public void onPageScrollStateChanged(int state) {
         }
      });
      // Set before the dots are built, so the dot for the starting page is the one marked.
      this.pager.setCurrentItem(curPos);
      if (count > 1 && count < 6) {
         int size = BitmapUtil.dpToPx(4);
         this.indicatorLayout = new LinearLayout(appctx);
         this.indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);

         for(int x = 0; x < count; ++x) {
            View view = new View(appctx);
            view.setBackgroundResource(x == this.pager.getCurrentItem() ? R.drawable.T1 : R.drawable.S1);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            if (x > 0) {
               lp.leftMargin = size;
            }

            this.indicatorLayout.addView(view, lp);
         }

         // The row width is the dots plus the gaps between them. For 3 dots of 4dp each: 3 × 4 + 2
         // × 4 = 20dp, converted to pixels.
         RelativeLayout.LayoutParams lpx = new RelativeLayout.LayoutParams(size * count + (count - 1) * size, size);
         lpx.addRule(RelativeLayout.CENTER_HORIZONTAL);
         lpx.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         lpx.bottomMargin = BitmapUtil.dpToPx(10);
         contentView.addView(this.indicatorLayout, lpx);
      } else if (count >= 6) {
         this.pageCounter = new TextView(appctx);
         this.pageCounter.setTextColor(appctx.getResources().getColor(R.color.d));
         this.pageCounter.setTextSize(11.0F);
         this.pageCounter.setText(this.pager.getCurrentItem() + 1 + "/" + count);
         RelativeLayout.LayoutParams lpx = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
         lpx.addRule(RelativeLayout.CENTER_HORIZONTAL);
         lpx.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         lpx.bottomMargin = BitmapUtil.dpToPx(10);
         contentView.addView(this.pageCounter, lpx);
      }

   }

   private void updateCounter(int position) {
      if (this.pageCounter != null) {
         // Shows a 1-based page number. Page index 6 of 8 images shows "7/8".
         this.pageCounter.setText(position + 1 + "/" + this.images.size());
      }
   }

   private void updateIndicator(int position) {
      if (this.indicatorLayout != null) {
         // Marks only the dot at position and resets all the others.
         for(int x = 0; x < this.indicatorLayout.getChildCount(); ++x) {
            this.indicatorLayout.getChildAt(x).setBackgroundResource(x == position ? R.drawable.T1 : R.drawable.S1);
         }
      }

   }

   protected View myLayoutView() {
      RelativeLayout contentView = new RelativeLayout(this.getApplicationContext());
      this.setupViewPager(contentView, this.getApplicationContext());
      return contentView;
   }

   protected boolean needTitleBar() {
      return false;
   }

   public void onClick(View view) {
      // Pages register this listener, but the viewer closes only when the clicked view is a
      // WebImageView.
      if (view instanceof WebImageView) {
         this.finish();
      }

   }

   @Override
   public void onBitmapSet(WebImageView v, Bitmap bm) {
      // Uses FIT_CENTER when either side of the bitmap is at least a third of the screen width, or
      // when the view's maximum bitmap size is below three quarters of it. With a 1080 px width
      // the thresholds are 360 and 810, so a 200×150 bitmap with a 1872 max is shown CENTER_INSIDE
      // at its own size.
      boolean fitCenter = bm.getWidth() >= ScreenInfo.screenWidth / 3 || bm.getHeight() >= ScreenInfo.screenWidth / 3 || v.getMaxBitmapSize() < ScreenInfo.screenWidth * 3 / 4;
      v.setScaleType(fitCenter ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_INSIDE);
   }
}
