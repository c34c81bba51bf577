/*
 * Backs a folder list in which each row shows a name, a count filled into a per-type format
 * string, and a date, and a tap on a row hands the folder to the activity's enterFolder. When the
 * adapter is built as editable, a long press records that row's folder in selectedFolder and shows
 * one centered popup, whose entries open a rename dialog, a delete confirmation or an
 * authorization request. Rename and delete go through the activity with a completion listener, and
 * only on success is the local list changed and notifyDataSetChanged posted through
 * BitmapUtil.runOnWorker. The popup actions read selectedFolder, so they depend on a long press
 * having set it first.
 */
package com.fenvirel.social.space;

import app.dialog.MessageDialog3;

import app.util2.Logger;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.TimeFormat;

import com.fenvirel.social.model.SpaceFolderModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.List;

public class SpaceFolderAdapter extends BaseAdapter {

	/**
	 * Null until the first long press, which sets it; the rename, delete and authorization
	 * handlers all act on whatever folder it holds at that moment.
	 */
	public SpaceFolderModel selectedFolder = null;
	private MessageDialog3 renameDialog;
	private MessageDialog3 deleteDialog;
	private EditText nameInput;
	private PopupWindow popupWindow;
	
	private List folders = new ArrayList();
	private SpaceActivity activity;
	private String countFormat;
	private boolean editable;
	private int type;

	/**
	 * The type argument selects which count string resource is used, and only the values 0, 1 and
	 * 2 set countFormat.
	 */
	public SpaceFolderAdapter(SpaceActivity activity,int type,boolean editable) {
		this.activity = activity;
		this.editable = editable;
		this.type = type;
		if(type==0){
			this.countFormat = this.activity.getResources().getString(R.string.Ae);
		}
		if(type==1){
			this.countFormat = this.activity.getResources().getString(R.string.cr);
		}
		if(type==2){
			this.countFormat = this.activity.getResources().getString(R.string.ed);
		}
		// The popup and both dialogs are built once here and shared by every row, so only
		// selectedFolder tells them which folder to act on.
		setupViews();
	}

	/**
	 * A null or empty input clears the current list in place, and anything else replaces it with a
	 * new ArrayList holding the same elements.
	 */
	public void setFolders(final List folders) {
		BitmapUtil.runOnWorker(new Runnable() {
			@Override
			public void run() {
				if (CommonUtils.isEmptyCollection(folders)) {
					if (SpaceFolderAdapter.this.folders != null) {
						SpaceFolderAdapter.this.folders.clear();
					}
				} else {
					SpaceFolderAdapter.this.folders = new ArrayList(folders);
				}
				notifyDataSetChanged();
			}
		});
	}

	private void setupViews() {
		View root = View.inflate(activity, R.layout.X4, null);
		popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		LinearLayout renamePop = (LinearLayout) root.findViewById(R.id.K);
		LinearLayout deletePop = (LinearLayout) root.findViewById(R.id.I);
		LinearLayout authPop = (LinearLayout) root.findViewById(R.id.L);
		
		renameDialog = new MessageDialog3(activity);
		View view = View.inflate(activity, R.layout.d5, null);
		nameInput = (EditText) view.findViewById(R.id.t8);
		renameDialog.setTitle(activity.getResources().getString(R.string.zf));
		renameDialog.setCustomView(view);
		renameDialog.setPositiveButton(activity.getResources().getString(R.string.ae), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The name and the target folder are captured before the asynchronous call, so a
				// later long press that changes selectedFolder cannot redirect this result.
				final String name = nameInput.getText().toString();
				final SpaceFolderModel target = selectedFolder;
				activity.renameFolder(target.getId(), target.getName(), name, new SpaceActivity.OnOperationFinishListener() {

					@Override
					public void onFinished(boolean success) {
						if (!success) {
							return;
						}
						BitmapUtil.runOnWorker(new Runnable() {
							@Override
							public void run() {
								// The folder is looked up again with indexOf because setFolders
								// may have replaced the list meanwhile. If it is gone, no name
								// changes, but the list is still refreshed and the input cleared.
								int index = folders.indexOf(target);
								if (index >= 0) {
									((SpaceFolderModel) folders.get(index)).setName(name);
								}
								notifyDataSetChanged();
								nameInput.setText("");
							}
						});					
					}
				});
				// The dialog closes as soon as the request starts and does not wait for the
				// outcome.
				renameDialog.dismiss();
			}
		});
		renameDialog.setNegativeButton(activity.getResources().getString(R.string.t0), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling clears the typed text so the next rename starts empty and shows only
				// the hint.
				nameInput.setText("");
				renameDialog.dismiss();

			}
		});

		renamePop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed before the dialog is shown, so the two never appear
				// together.
				popupWindow.dismiss();
				renameDialog.show();
			}
		});

		deleteDialog = new MessageDialog3(activity);
		deleteDialog.setMessage(activity.getResources().getString(R.string.x5));
		deleteDialog.setPositiveButton(activity.getResources().getString(R.string.ae), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final SpaceFolderModel target = selectedFolder;
				activity.deleteSpaceItem(0, target.getId(), new SpaceActivity.OnOperationFinishListener() {

					@Override
					public void onFinished(boolean success) {
						if (!success) {
							return;
						}
						// After a successful delete the folder is removed both from this list and
						// from the activity's popup folders, and then the refresh is posted.
						folders.remove(target);
						activity.removePopupFolder(target);
						BitmapUtil.runOnWorker(new Runnable() {
							@Override
							public void run() {
								notifyDataSetChanged();
							}
						});
					}
				});
				deleteDialog.dismiss();
			}
		});
		deleteDialog.setNegativeButton(activity.getResources().getString(R.string.t0), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteDialog.dismiss();
			}
		});

		deletePop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				deleteDialog.show();
			}
		});
		
		authPop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Authorization turns off the activity's item auth mode and requests it for
				// selectedFolder. A response goes to handleAuthResponse and a failure shows a
				// short toast, both posted through runOnWorker.
				activity.setItemAuthMode(false);
				activity.requestFolderAuth(selectedFolder.getId(), 0, new ApiRequest.RequestCallback2() {
					
					@Override
					public void requestFinished(final ApiRequest request) {
						Logger.log("sloth,---getAuth folder: "+request.getData());
						BitmapUtil.runOnWorker(new Runnable() {
							@Override
							public void run() {
								activity.handleAuthResponse(0, request);
							}
						});
						
					}
					
					@Override
					public void requestFailed(ApiRequest request, int rspCode, String rspInfo) {
						BitmapUtil.runOnWorker(new Runnable() {
				            @Override
				            public void run() {
				            	BitmapUtil.showToastResIdWithDuration(R.string.ac, Toast.LENGTH_SHORT);
				            }
				        });
						
					}
				});
				// The popup closes right after the request is sent and does not wait for the
				// callback.
				popupWindow.dismiss();
			}
		});
	}

	@Override
	public int getCount() {
		if (folders == null) {
			return 0;
		}
		return folders.size();
	}

	@Override
	public Object getItem(int position) {
		if (folders == null) {
			return null;
		}
		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FolderViewHolder holder;
		// Views are inflated and looked up once per recycled row, then reached through the holder
		// stored in the tag.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.u4, null);
			holder = new FolderViewHolder();
			holder.cover = (WebImageView) convertView.findViewById(R.id.Fs);
			holder.cover.setMaxBitmapSize(BitmapUtil.dpToPx(75));
			holder.cover.setDefaultDrawable(R.drawable.l0);
			holder.name = (TextView) convertView.findViewById(R.id.Gs);
			holder.count = (TextView) convertView.findViewById(R.id.Es);
			holder.time = (TextView) convertView.findViewById(R.id.Hs);

			convertView.setTag(holder);
		} else {
			holder = (FolderViewHolder) convertView.getTag();
		}

		final SpaceFolderModel folder = (SpaceFolderModel) folders.get(position);
		holder.name.setText(folder.getName());
		holder.count.setText(String.format(this.countFormat, folder.getCount()));
		// Only the first ten characters of the formatted date-time are kept, so the formatter must
		// return at least ten characters or substring throws.
		holder.time.setText(TimeFormat.formatDateTime(folder.getTime()).substring(0, 10));
		
		// The long-click listener is attached anew on each bind so that it captures this row's
		// folder. The hint shows the folder's current name in the rename box.
		if (editable) {
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
					selectedFolder = folder;
					nameInput.setHint(selectedFolder.getName());
					return true;
				}
			});
		}	
		// Reset on every bind so that a recycled view opens the folder now at this position rather
		// than the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.enterFolder(folder);
			}
		});
		return convertView;
	}

	class FolderViewHolder {
		WebImageView cover;
		TextView name;
		TextView count;
		TextView time;
	}
}
