/*
 * Lets the user write a post with text and at most one attachment, then send it to a group, a
 * circle, chosen friends or chosen circles. The attachment is up to nine images, a video, a link
 * or chat-room card, or a music track. Intent extras set the starting mode and which receiver
 * pickers appear; in share mode the passed object is shown at once. Each picker is started for a
 * result, and onActivityResult stores the choice in fields and calls showContent, which redraws
 * the attachment area and updates publishType. The title-bar menu then builds a SocialModel from
 * publishType and those fields, gathers the receivers and hands both to CircleShareHelper.
 */
package com.fenvirel.social;

import app.dialog.OptionListDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.chatroom.model.MovieModel;
import com.fenvirel.circle.CircleListActivity;
import com.fenvirel.im.activity.ImFriChooseActivity;
import com.fenvirel.picker.musicpicker.MusicPickerActivity;
import com.fenvirel.picker.photopicker.AlbumActivity;
import com.fenvirel.picker.photopicker.LocalImageHelper;
import com.fenvirel.picker.videopicker.VideoPickerActivity;
import com.fenvirel.social.model.BaseContentModels;
import com.fenvirel.social.model.MusicModel;
import com.fenvirel.social.model.SocialModel;
import com.fenvirel.social.model.SpaceVideoItem;
import com.fenvirel.synchfun.R;
import com.fenvirel.video.model.VideoModel;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.NetWorkManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.security.CircleShareHelper;
import app.util2.ActivityNavigator;
import app.util2.CommonUtils;
import app.util2.ScreenInfo;
import app.util2.ToastUtils;
import app.util2.BitmapUtil;
import app.util2.DialogUtils;

public class SocialPublishActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
	private ImageView photoBut, cameraBut, collapseBut, musicBut, videoBut;
	private EditText contentText;
	private EditText titleText;
	private RelativeLayout detailLayout;
	/**
	 * Set to -1 when the "group_id" extra is absent. A value of 0 turns on the visibility or
	 * anonymous controls in initViews, and any value of 0 or more is added as a receiver when
	 * publishing.
	 */
	private long groupId;
	private View permissionLayout;
	/**
	 * Attachment kind that drives both rendering and publishing: 0 text only, 1 images, 2 video, 5
	 * link, 6 music, 7 chat room. Each showContent call overwrites it.
	 */
	private int publishType;
	/**
	 * Holds image paths or URLs in display order. The album picker limit is computed from its size
	 * so it stays at nine or fewer, and thumbnail tags are looked up in it by value.
	 */
	private List imagePaths = new ArrayList();
	private boolean appendMode;// 是否附加到现有列表的标志
	private MusicModel _musicModel;

	@Override
	protected int myLayoutId() {
		return R.layout.activity_social_publish;
	}

	@Override
	protected int myTitleBarTextMenu() {
		return R.string.publish_menu;
	}

	private View hint;

	/**
	 * True for a new post, false when sharing an object passed in the "obj" extra; it picks the
	 * title and which receiver controls show.
	 */
	private boolean isPublish;
	private TextView permissionTxt;
	private TextView anonyTxt;// 匿名显示文字描述
	private ImageView annymousBut;
	/**
	 * JSON text of the visibility rule. It starts as type 1, is replaced by the permission
	 * screen's result, and is parsed into the model at publish time.
	 */
	private String permissionJson;
	/********** 分圈部分 **********/
	private View toBan;// 选择好友
	private TextView toBanTxt;
	/**
	 * Set from the friend picker result. It is cleared before each new pick, so a cancelled pick
	 * leaves no friends.
	 */
	private long[] friendIds;
	private String circleId;
	private boolean contentHidden = false;// 主界面内容是否被隐藏的标记

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		groupId = getIntent().getLongExtra("group_id", -1L);
		publishType = getIntent().getIntExtra("type", 0);
		circleId = getIntent().getStringExtra("circle_id");
		isPublish = getIntent().getBooleanExtra("is_publish", true);

		// initViews must run before showContent, because showContent writes into detailLayout,
		// which initViews looks up.
		initViews();
		if (!isPublish) {
			showContent(publishType, getIntent().getSerializableExtra("obj"));
		}

		setTitle(isPublish ? R.string.publish_social_title : R.string.share_social_title);

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", 1);
		permissionJson = jsonObject.toJSONString();
	}

	private void initViews() {
		detailLayout = (RelativeLayout) findViewById(R.id.publish_detail_layout);
		hint = findViewById(R.id.publish_hint);
		permissionLayout = findViewById(R.id.publish_permission_layout);
		anonyTxt = (TextView) findViewById(R.id.publish_anonymous_text);
		permissionTxt = (TextView) findViewById(R.id.publish_permission_text);
		annymousBut = (ImageView) findViewById(R.id.publish_anonymous_button);

		contentText = (EditText) findViewById(R.id.publish_content_edit);
		titleText = (EditText) findViewById(R.id.publish_title_edit);

		permissionLayout.setOnClickListener(this);
		photoBut = (ImageView) findViewById(R.id.publish_photo_button);
		cameraBut = (ImageView) findViewById(R.id.publish_camera_button);
		musicBut = (ImageView) findViewById(R.id.publish_music_button);
		videoBut = (ImageView) findViewById(R.id.publish_video_button);
		collapseBut = (ImageView) findViewById(R.id.publish_collapse_button);

		photoBut.setOnClickListener(this);
		cameraBut.setOnClickListener(this);
		musicBut.setOnClickListener(this);
		videoBut.setOnClickListener(this);
		collapseBut.setOnClickListener(this);

		toBan = findViewById(R.id.publish_friends_layout);// 选择好友
		toBan.setOnClickListener(this);
		toBanTxt = (TextView) findViewById(R.id.publish_friends_text);
		circleLayout = findViewById(R.id.publish_circle_layout);// 选择班级
		circleLayout.setOnClickListener(this);
		chooseCircleTv = (TextView) findViewById(R.id.publish_circle_text);

		// The title field is shown for a new post aimed at a circle; choosing circles later can
		// also show it.
		titleText.setVisibility(isPublish && circleId != null ? View.VISIBLE : View.GONE);
		if (isPublish) {
			permissionLayout.setVisibility(groupId == 0L ? View.VISIBLE : View.GONE);
			toBan.setVisibility(View.GONE);
			circleLayout.setVisibility(View.GONE);
		} else {
			// In share mode -1 means no group, so the group-related controls hide; any other id, 0
			// included, shows them.
			permissionLayout.setVisibility(groupId != -1L ? View.VISIBLE : View.GONE);
			toBan.setVisibility(groupId != -1L ? View.VISIBLE : View.GONE);
			circleLayout.setVisibility(circleId != null ? View.VISIBLE : View.GONE);
		}
		// Group 0 gets extra handling: a new post shows the visibility hint, and a share gets an
		// anonymous toggle.
		if (groupId == 0L) {
			if (isPublish) {
				annymousBut.setVisibility(View.GONE);
				anonyTxt.setText(R.string.publish_visible_hint);
				hint.setVisibility(View.VISIBLE);
			} else {
				annymousBut.setVisibility(View.VISIBLE);
				anonyTxt.setText(R.string.publish_anonymous);
				annymousBut.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Toggles groupId between 0 and -1. When it was 0 it becomes -1, the
						// permission row stops being clickable and the "on" icon shows; pressing
						// again reverses all three. With -1 the group is left out of the receiver
						// list at publish time.
						boolean checked = groupId == 0L;
						groupId = checked ? -1L : 0L;
						permissionLayout.setClickable(!checked);
						annymousBut.setImageDrawable(
								getResources().getDrawable(checked ? R.drawable.ic_anonymous_on : R.drawable.ic_anonymous_off));
					}
				});

				hint.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 打开相册选择
	 * 
	 * @param count
	 *            选择的图片最大数量
	 */
	private void openAlbum(int count) {
		// Uses request code 0; results come back with result code 10 and an "images" list.
		Intent intent = new Intent(this, AlbumActivity.class);
		intent.putExtra("max_count", count);
		startActivityForResult(intent, 0);
	}

	// 显示主体内容
	// content的类型取决于type
	@SuppressWarnings("unchecked")
	private void showContent(int type, Serializable content) {
		// Type 0 hides the attachment area; unlisted types keep it visible but draw nothing new.
		detailLayout.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
		publishType = type;

		switch (type) {
		case 1:// image
			// The image grid is rebuilt from scratch each time, so callers pass the full path
			// list, not just the new paths.
			detailLayout.removeAllViews();
			if (content instanceof String[]) {
				String[] paths = (String[]) content;
				for (int i = 0; i < paths.length; i++) {
					addImageThumb(i, paths[i]);
				}
				// An add cell with a null path follows the images while fewer than nine are shown;
				// with nine images, no add cell is drawn.
				if (paths.length < 9) {
					addImageThumb(paths.length, null);
				}
				// Seeds imagePaths only when it is empty, which is the case when share-mode
				// onCreate passes the "obj" array. Other callers pass arrays built from imagePaths
				// itself.
				if (imagePaths.size() == 0) {
					imagePaths.addAll(Arrays.asList(paths));
				}
			}

			break;
		case 2:// video
			// The video, link and music views are inflated once and reused; later calls only
			// refresh their contents.
			if (videoView == null) {
				videoView = View.inflate(this, R.layout.layout_publish_video, null);
				vvideoCover = (WebImageView) videoView.findViewById(R.id.publish_video_cover);
				vplayBut = (ImageView) videoView.findViewById(R.id.publish_video_play);

				vplayBut.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivityNavigator.openVideoPlayer(SocialPublishActivity.this, vvideoUrl);
					}
				});
			}
			if (content instanceof VideoModel) {
				VideoModel video = (VideoModel) content;
				vvideoCover.setImageUrl(video.getShotUrl());
				vvideoId = video.getId();// 与空间或我的视频类型区分
				vvideoUrl = video.getVideoUrl();
				vvideoImgUrl = video.getShotUrl();
			} else if (content instanceof SpaceVideoItem) {
				SpaceVideoItem localVideo = (SpaceVideoItem) content;
				vvideoCover.setImageUrl(localVideo.getCover());
				// -2 marks a video that is not a VideoModel entry; setLocalVideo changes it to -1
				// afterwards.
				vvideoId = -2L;
				vvideoUrl = localVideo.getPlayURL();
				vvideoImgUrl = localVideo.getCover();
			} else if (content instanceof LocalImageHelper.LocalVideoFile) {
				LocalImageHelper.LocalFile localFile = (LocalImageHelper.LocalVideoFile) content;
				if (CommonUtils.isNotEmptyText(localFile.getFilePath())) {
					vvideoCover.loadThumbnail(localFile.getThumbnail(), localFile.getFilePath());
				}
				vvideoId = -2L;
				vvideoUrl = localFile.getFilePath();
			}

			// Views are swapped only when the video view is not yet attached, so a repeat video
			// pick keeps it in place.
			if (videoView.getParent() == null) {
				detailLayout.removeAllViews();
				// Makes a square two cells wide: screen width minus two 25dp paddings and two 5dp
				// gaps, divided by three, times two. For example, with a 1080px screen where
				// dpToPx(25) is 75 and dpToPx(5) is 15: (1080 - 150 - 30) / 3 = 300, so the square
				// is 600px.
				int width = (ScreenInfo.screenWidth - BitmapUtil.dpToPx(25) * 2
						- BitmapUtil.dpToPx(5) * 2) / 3 * 2;
				RelativeLayout.LayoutParams vLp = new RelativeLayout.LayoutParams(width, width);
				detailLayout.addView(videoView, vLp);
			}

			break;
		case 5:
		case 7:// chat
			if (linkView == null) {
				linkView = View.inflate(this, R.layout.layout_publish_link, null);
				linkIcon = (WebImageView) linkView.findViewById(R.id.publish_link_icon);
				linkTitle = (TextView) linkView.findViewById(R.id.publish_link_title);
			}

			if (content instanceof BaseContentModels.LinkContentModels) {
				BaseContentModels.LinkContentModels link = (BaseContentModels.LinkContentModels) content;
				linkIcon.setImageUrl(link.getIconUrl());
				linkTitle.setText(link.getTitle());
				linkTitleStr = link.getTitle();
				linkUrl = link.getLinkUrl();
				linkIconUrl = link.getIconUrl();
			} else if (content instanceof ChatRoomModel) {
				ChatRoomModel chat = (ChatRoomModel) content;
				linkIcon.setDefaultDrawable(R.drawable.default_room_cover);
				// If the room content is not valid movie JSON, the default room cover set above
				// stays.
				try {
					MovieModel movie = JSON.parseObject(chat.getContent(), MovieModel.class);
					linkIcon.setImageUrl(movie.getCover());
				}catch (Exception e){
				}
				linkTitle.setText(String.format(getString(R.string.sync_room_share_format), chat.getOwner().getUserName()));
			}

			if (linkView.getParent() == null) {
				detailLayout.removeAllViews();
				detailLayout.addView(linkView);
			}
			break;
		case 6:// music
			if (musicView == null) {
				musicView = View.inflate(this, R.layout.layout_publish_music, null);
				musicIcon = (WebImageView) musicView.findViewById(R.id.publish_music_icon);
				musicName = (TextView) musicView.findViewById(R.id.publish_music_name);
				musicTime = (TextView) musicView.findViewById(R.id.publish_music_time);
				musicSinger = (TextView) musicView.findViewById(R.id.publish_music_singer);
			}
			if (content instanceof MusicModel) {
				// Kept for publishing, where the music fields are read back from it.
				_musicModel = (MusicModel) content;
				musicIcon.setImageUrl(_musicModel.getIconUrl());
				musicName.setText(_musicModel.getName());
				musicSinger.setText(_musicModel.getSingerName());
				musicTime.setText(_musicModel.getMusicDuration());
			}
			if (musicView.getParent() == null) {
				detailLayout.removeAllViews();
				detailLayout.addView(musicView);
			}

			break;
		default:
			break;
		}

	}

	private void addImageThumb(int index, String path) {
		// Lays out a three-column grid. For index 4, the column is 4 % 3 = 1 and the row is 4 / 3
		// = 1, so both margins are one cell plus one gap.
		int padding = BitmapUtil.dpToPx(25);
		int spacing = BitmapUtil.dpToPx(5);
		int cellWidth = (ScreenInfo.screenWidth - padding * 2 - spacing * 2) / 3;
		WebImageView imageView = new WebImageView(this);
		imageView.setMaxBitmapSize(cellWidth);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (path != null) {
			// Paths beginning with "http" are loaded over the network; others are loaded from
			// local storage.
			if (path.startsWith("http")) {
				imageView.setImageUrl(path);
			} else {
				imageView.setImagePath(path);
			}
			// Only real images get the long-press delete. The add cell is still clickable, and its
			// null tag sends onClick to the add dialog.
			imageView.setOnLongClickListener(this);
		} else {
			imageView.setImageResource(R.mipmap.ic_add_image);// addBut
		}
		imageView.setOnClickListener(SocialPublishActivity.this);
		// onClick and onLongClick use this tag as the key to find the image in imagePaths.
		imageView.setTag(path);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cellWidth, cellWidth);
		layoutParams.leftMargin = index % 3 * (cellWidth + spacing);
		layoutParams.topMargin = index / 3 * (cellWidth + spacing);

		detailLayout.addView(imageView, layoutParams);
	}

	private View videoView;

	private long vvideoId;// 视频id
	private String vvideoUrl;// 视频url
	private String vvideoImgUrl;// 视频封面
	private WebImageView vvideoCover;
	private ImageView vplayBut;

	/**
	 * Handles result code 20: shows the file as a video attachment and restores the main layout
	 * that the collapse button hides.
	 */
	private void setLocalVideo(String path) {
		LocalImageHelper.LocalVideoFile content = new LocalImageHelper.LocalVideoFile();
		content.setFilePath(path);
		showContent(2, content);
		// Must run after showContent, which sets -2 for local files; -1 is the value published
		// here.
		vvideoId = -1;
		((ViewGroup) getBaseLayout()).getChildAt(0).setVisibility(View.VISIBLE);
		contentHidden = false;
	}

	private View musicView;
	private WebImageView musicIcon;
	private TextView musicName, musicTime, musicSinger;

	private View linkView;
	private WebImageView linkIcon;
	private TextView linkTitle;
	private String linkTitleStr;
	private String linkUrl;
	private String linkIconUrl;
	private View circleLayout;// 发布到圈子选择
	private TextView chooseCircleTv;// 已选择的圈子提示文字
	private String[] chooseCircles;

	// 右上角发布事件
	@Override
	protected void onTitleBarMenuClicked(int menu) {
		switch (menu) {
		// Menu id 9 is the publish action.
		case 9:
			SocialModel sModel = new SocialModel();
			String contendTxt = contentText.getEditableText().toString();
			sModel.setContentText(contendTxt);
			String titleTxt = titleText.getEditableText().toString();
			sModel.setTitle(titleTxt);
			sModel.setPermissionJson(JSON.parseObject(permissionJson));

			// A text-only post needs text; any attachment allows empty text.
			if (publishType == 0 && CommonUtils.isEmptyText(contendTxt)) {
				// 无图、无视频、无文字时提示
				ToastUtils.show(R.string.publish_content_empty);
			} else if ((CommonUtils.isNotEmptyText(circleId) || (chooseCircles != null && chooseCircles.length > 0))
					&& CommonUtils.isEmptyText(titleTxt)) {
				// 分圈发布时验证标题
				ToastUtils.show(R.string.publish_title_empty);
			} else {
				switch (publishType) {
				case 1:
					sModel.setType("img");
					BaseContentModels.ImageContentModels iModel = new BaseContentModels.ImageContentModels();
					iModel.setImageUrls(imagePaths);
					sModel.setContentObj(iModel);
					break;
				case 2:
					sModel.setType("video");
					BaseContentModels.VideoContentModels vModel = new BaseContentModels.VideoContentModels();
					vModel.setVideoId(vvideoId);
					vModel.setVideoUrl(vvideoUrl);
					vModel.setImageUrl(vvideoImgUrl);
					sModel.setContentObj(vModel);
					break;
				case 5:
					sModel.setType("link");
					BaseContentModels.LinkContentModels lModel = new BaseContentModels.LinkContentModels();
					lModel.setIconUrl(linkIconUrl);
					lModel.setTitle(linkTitleStr);
					lModel.setLinkUrl(linkUrl);
					sModel.setContentObj(lModel);
					break;
				case 6:
					sModel.setType("music");
					BaseContentModels.AudioContentModels aModel = new BaseContentModels.AudioContentModels();
					// A music id that does not parse becomes -1.
					aModel.setAudioId(CommonUtils.parseLongOr(_musicModel.getId(), -1L));
					aModel.setName(_musicModel.getName());
					aModel.setAuthor(_musicModel.getSingerName());
					aModel.setUrl(_musicModel.getUrl());
					aModel.setCoverImageUrl(_musicModel.getIconUrl());
					sModel.setContentObj(aModel);
					break;
				case 7:// chatRoom
					// Rebuilds the card from the original "obj" extra, so type 7 expects the
					// screen to have been opened with a ChatRoomModel.
					ChatRoomModel chat = (ChatRoomModel) getIntent().getSerializableExtra("obj");
					sModel.setType("sync");
					BaseContentModels.RoomContentModels rmodel = new BaseContentModels.RoomContentModels();
					try {
						MovieModel m = JSON.parseObject(chat.getContent(), MovieModel.class);
						rmodel.setIcon(m.getCover());
						rmodel.setIntro(m.getIntro());
					}catch (Exception e){
						rmodel.setIcon("");
						rmodel.setIntro("");
					}
					rmodel.setContent(JSON.toJSONString(chat));
					rmodel.setId(chat.getId());
					rmodel.setTitle(String.format(getString(R.string.sync_room_share_format), chat.getOwner().getUserName()));
					rmodel.setType(chat.getbType());
					sModel.setContentObj(rmodel);
					break;
				default:
					sModel.setType("text");
					break;
				}

				// Progress is shown before the share call and dismissed here on either outcome;
				// only success closes the screen.
				NetWorkManager.BoolResultCallback callback = new NetWorkManager.BoolResultCallback() {

					@Override
					public void onResult(boolean data) {
						dismissProgress();
						BitmapUtil.showToastResIdWithDuration(data ? R.string.publish_success : R.string.publish_failed, Toast.LENGTH_LONG);
						if (data) {
							finish();
						}
					}
				};

				// The receiver list mixes types, in this order: the group id and friend ids as
				// Long values, circle ids as String values. For example, group 0, circle "c1" and
				// friends 7 and 8 give [0, "c1", 7, 8].
				List receiver = new ArrayList();
				if (groupId >= 0) {
					receiver.add(groupId);
				}
				if (CommonUtils.isNotEmptyText(circleId)) {// 分圈发布
					receiver.add(circleId);
				}
				if (friendIds != null && friendIds.length > 0) {// 分好友发布
					for (long fid : friendIds) {
						receiver.add(fid);
					}
				}
				if (chooseCircles != null && chooseCircles.length > 0) {// 分发给多个圈子
					for (String str : chooseCircles) {
						receiver.add(str);
					}
				}

				// With no receivers nothing is sent, and a toast explains why.
				if (CommonUtils.isNotEmptyCollection(receiver)) {
					showProgress(getString(R.string.publishing));
					// Images, video and music each have their own share call; text, link and chat
					// room use the generic one.
					if (publishType == 1) {
						CircleShareHelper.shareImages(sModel, receiver, callback);
					} else if (publishType == 2) {
						CircleShareHelper.shareVideo(sModel, receiver, callback);
					} else if (publishType == 6) {
						CircleShareHelper.shareMusic(sModel, receiver, callback);
					} else {
						CircleShareHelper.shareToCircle(sModel, receiver, callback);
					}
				} else {
					ToastUtils.show(R.string.publish_no_receiver);
				}
			}
			break;
		}
	}

	// 打开相机拍照
	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 打开系统相机的Action
		intent.putExtra("camerasensortype", 2);
		intent.putExtra("autofocus", true);// 自动对焦
		intent.putExtra("fullScreen", true);// 全屏
		// The temp file name comes from captureIndex. An old file with that name is deleted so a
		// stale photo is never read back, and the parent folder is created if missing.
		File captureTempFile = new File(NetWorkManager.getCachePath("" + captureIndex));
		if (captureTempFile.exists()) {
			captureTempFile.delete();
		}
		if (!captureTempFile.getParentFile().exists()) {
			captureTempFile.getParentFile().mkdirs();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureTempFile));
		// Uses request code 5; the photo lands in the temp file when the camera writes to
		// EXTRA_OUTPUT.
		startActivityForResult(intent, 5);
	}

	private int captureIndex = 0;

	@Override
	public void onClick(View button) {
		if (button instanceof ImageView) {
			BitmapUtil.hideKeyboard(this);// 关闭软键盘
		}
		// The named buttons are ImageViews too, so they must be checked before the final ImageView
		// branch, which handles thumbnails.
		if (button == photoBut) {// 照片
			// The photo and camera buttons start a fresh image set; the add cell sets appendMode
			// to true instead.
			appendMode = false;
			openAlbum(9);
		} else if (button == cameraBut) {// 拍照
			appendMode = false;
			openCamera();

		} else if (button == musicBut) {// 选音乐
			Intent intent = new Intent(this, MusicPickerActivity.class);
			intent.putExtra("max_count", 1);
			startActivityForResult(intent, 6);
		} else if (button == videoBut) {// 选视频
			Intent intent = new Intent(this, VideoPickerActivity.class);
			startActivityForResult(intent, 1);
		} else if (button == collapseBut) {// 收起主布局
			hideBaseContent();
		} else if (button == permissionLayout) {// 可见权限
			Intent intent = new Intent(this, PublishPermissionSettingActivity.class);
			intent.putExtra("json", permissionJson);
			startActivityForResult(intent, 2);
		} else if (button == toBan) {// 选择好友
			Intent intent = new Intent(this, ImFriChooseActivity.class);
			intent.putExtra("mode", 4);
			intent.putExtra("selectType", 2);
			intent.putExtra("troop_circle_opened", 1);
			friendIds = null;
			startActivityForResult(intent, 101);
		} else if (button == circleLayout) {// 选择班级
			Intent intent = new Intent(this, CircleListActivity.class);
			intent.putExtra("type", 1);
			if (chooseCircles != null && chooseCircles.length > 0) {
				intent.putExtra("circle_ids", chooseCircles);
			}
			startActivityForResult(intent, 102);
		} else if (button instanceof ImageView) {
			// A non-empty tag marks a thumbnail, which opens in the viewer at its index; the add
			// cell's null tag opens the source dialog.
			final String tag = (String) button.getTag();
			if (CommonUtils.isNotEmptyText(tag)) {
				ActivityNavigator.openImageViewer(this, imagePaths, imagePaths.indexOf(tag));
			} else {
				OptionListDialog optionDialog = new OptionListDialog(this,
						new int[] { R.string.take_photo, R.string.choose_from_album });
				optionDialog.setOnItemSelectListener(new OptionListDialog.OnItemSelectListener() {

					@Override
					public void onItemSelect(Dialog dialog, int index) {
						appendMode = true;
						if (index == 0) {
							openCamera();
						} else {
							// Limits the album pick to the free slots: with 6 images, up to 3
							// more.
							openAlbum(9 - imagePaths.size());
						}
					}
				});
				optionDialog.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 5 && resultCode == Activity.RESULT_OK) {// 拍照成功
			// 处理拍照
			Uri uri = null;
			// Some cameras return a URI in the result; otherwise the temp file is read.
			// captureIndex is then incremented, so the next capture writes to a new file name.
			if (data != null && data.getData() != null) {
				uri = data.getData();
			} else {
				File captureTempFile = new File(NetWorkManager.getCachePath(String.valueOf(captureIndex++)));
				uri = Uri.fromFile(captureTempFile);
			}
			LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
			localFile.setUri(uri.toString());
			localFile.setFilePath(uri.getPath());
			// Fresh mode replaces the earlier images; append mode adds to them.
			if (!appendMode) {
				imagePaths.clear();// 照片数据归零处理
			}
			imagePaths.add(localFile.getFilePath());
			showContent(1, imagePaths.toArray(new String[imagePaths.size()]));
		} else if (requestCode == 0 && resultCode == 10) {
			// 处理相册选取
			if (data != null) {
				List<LocalImageHelper.LocalFile> getList = (List<LocalImageHelper.LocalFile>) data.getSerializableExtra("images");
				if (getList != null && getList.size() > 0) {
					if (!appendMode) {
						imagePaths.clear();// 照片数据归零处理
					}
					for (LocalImageHelper.LocalFile image : getList) {
						imagePaths.add(image.getFilePath());
					}
					showContent(1, imagePaths.toArray(new String[imagePaths.size()]));
				}
			}
		} else if (requestCode == 6 && resultCode == 16) {
			// 音乐选择
			if (data != null) {
				MusicModel music = (MusicModel) data.getSerializableExtra("music");
				if (music != null) {
					showContent(6, music);
				}
			}
		} else if (requestCode == 1 && resultCode == 11) {
			// 视频选择
			if (data != null) {
				showContent(2, data.getSerializableExtra("video"));
			}
		} else if (resultCode == 20) {
			// 本地视频
			if (data != null) {
				// This branch matches result code 20 from any request. Videos with a duration of 3
				// or less are ignored.
				String videoPath = data.getStringExtra("video_path");
				int duration = data.getIntExtra("duration", 0);
				if (CommonUtils.isNotEmptyText(videoPath) && duration > 3) {
					setLocalVideo(videoPath);
				}
			}
		} else if (requestCode == 2 && resultCode == 12) {
			// 可见权限
			permissionJson = data.getStringExtra("json");
			// An explicit "type" key wins; otherwise a "white" key means 2, and anything else
			// means 3. Values 0, 1 and 2 pick the public, private and whitelist text; any other
			// value picks the blacklist text.
			JSONObject json = JSON.parseObject(permissionJson);
			if (json != null) {
				int permission;
				if (json.containsKey("type")) {
					permission = json.getIntValue("type");
				} else if (json.containsKey("white")) {
					permission = 2;
				} else {
					permission = 3;
				}
				String txt;
				if (permission == 0) {
					txt = getString(R.string.permission_public);
				} else if (permission == 1) {
					txt = getString(R.string.permission_private);
				} else if (permission == 2) {
					txt = getString(R.string.permission_whitelist);
				} else {
					txt = getString(R.string.permission_blacklist);
				}
				permissionTxt.setText(txt);
			}
		} else if (requestCode == 101
				&& resultCode == 101) {
			// 选择好友
			try {
				// A missing extras bundle or friend array throws NullPointerException, which is
				// caught so the count text is cleared.
				friendIds = data.getExtras().getLongArray("friends");
				toBanTxt
						.setText(String.format(getString(R.string.share_friends_count_format), friendIds.length));
			} catch (NullPointerException e) {
				toBanTxt.setText("");
			}
		} else if (requestCode == 102
				&& resultCode == Activity.RESULT_OK) {
			// 选择圈子
			try {
				// A non-empty list shows the title field, since the publish check requires a title
				// whenever circles are chosen; an empty or missing list hides it again.
				chooseCircles = data.getExtras().getStringArray("circle_ids");
				if (chooseCircles != null && chooseCircles.length > 0) {
					titleText.setVisibility(View.VISIBLE);
					chooseCircleTv.setText(
							String.format(getString(R.string.share_circles_count_format), chooseCircles.length));
				} else {
					titleText.setVisibility(View.GONE);
					chooseCircleTv.setText("");
				}
			} catch (NullPointerException e) {
				chooseCircles = null;
				titleText.setVisibility(View.GONE);
				chooseCircleTv.setText("");
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (v instanceof ImageView) {
			final String tag = (String) v.getTag();
			if (CommonUtils.isEmptyText(tag)) {
				return false;
			}
			DialogUtils.showTitleDialog(this, R.string.delete_image_confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Removes the first entry equal to the tag, then redraws the grid so
							// an add cell is drawn again while fewer than nine images remain.
							imagePaths.remove(tag);
							showContent(1, imagePaths.toArray(new String[imagePaths.size()]));
						}
					}, true);
			return true;
		}
		return false;
	}

	// 隐藏主内容布局
	private void hideBaseContent() {
		// Hides the first child of the base layout and records this in contentHidden;
		// setLocalVideo makes it visible again.
		ViewGroup group = ((ViewGroup) getBaseLayout());
		group.getChildAt(0).setVisibility(View.GONE);
		contentHidden = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen at once, without asking about the draft.
		finish();
	}
}
