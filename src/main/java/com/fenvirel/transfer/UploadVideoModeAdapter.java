/*
 * List adapter over upload mode models: a modeKeyType of 1 loads the full set, and any other value
 * loads the low set. It tracks one selected row, first the row whose modeType matches the one
 * passed in. Clicking a row or its checkbox moves the selection, tells the listener and redraws,
 * so only the selected row shows the checked box and the detail lines.
 */
package com.fenvirel.transfer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.synchfun.R;
import com.fenvirel.transfer.model.VideoUploadModeModel;

import java.util.ArrayList;

public class UploadVideoModeAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Index into modelList of the checked row. It stays 0, the int default, when no model's
	 * modeType matches in the constructor.
	 */
	private volatile int modeType;
	private volatile int selectedPosition;
	/**
	 * Raw list; each element is cast to VideoUploadModeModel when read.
	 */
	private ArrayList modelList;
	private OnModeSelectedListener listener;
	
	public interface OnModeSelectedListener{
		public void onModeSelected(VideoUploadModeModel model, int position);
	}
	
	public UploadVideoModeAdapter(Context context, int modeType, int modeKeyType, long startTime, long duration, String weather){
		this.context = context;
		if(modeKeyType == 1){
			modelList = VideoUploadModeModel.getAllUploadModeModelHashtable(context, startTime,
					duration, weather, modeKeyType);
		}
		else{
			modelList = VideoUploadModeModel.getLowUploadModeModelHashtable(context, startTime,
					duration, weather, modeKeyType);
		}
		
		this.modeType = modeType;
		// The first matching model wins, and the break stops the scan there.
		for(int i = 0; i < modelList.size(); i ++){
			VideoUploadModeModel model = (VideoUploadModeModel) modelList.get(i);
			if(model.modeType == modeType){
				selectedPosition = i;
				break;
			}
		}
	}
	
	@Override
	public VideoUploadModeModel getItem(int position) {
		// A position at or past the end returns null, and getView then leaves the row unbound.
		if(modelList != null && position < modelList.size()){
			return (VideoUploadModeModel) modelList.get(position);
		}
		return null;
	}
	
	public void setOnModeSelectedListener(OnModeSelectedListener listener){
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return modelList != null ? modelList.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Holds the row's child views in the view tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public RelativeLayout itemLayout;
		public RelativeLayout checkedLayout;
		public CheckBox checkBox;
		public TextView nameText;
		public TextView introText;
		
		public TextView infoText;
		public TextView extraText;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.O6, null);
			holder = new ViewHolder();
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.cC);
			holder.checkedLayout = (RelativeLayout) convertView.findViewById(R.id.VB);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.TB);
			holder.nameText = (TextView) convertView.findViewById(R.id.bC);
			holder.introText = (TextView) convertView.findViewById(R.id.aC);
			holder.infoText = (TextView) convertView.findViewById(R.id.XB);
			holder.extraText = (TextView) convertView.findViewById(R.id.ZB);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final VideoUploadModeModel model = getItem(position);
		if(model != null){
			// Listeners are set again on every bind because each one captures this row's position.
			// A click on the row that is already selected does nothing.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(selectedPosition != position){
						selectedPosition = position;
						if(listener != null){
							listener.onModeSelected(getItem(position), position);
						}
						UploadVideoModeAdapter.this.notifyDataSetChanged();
					}
				}
			});
			
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(selectedPosition != position){
						selectedPosition = position;
						if(listener != null){
							listener.onModeSelected(getItem(position), position);
						}
						UploadVideoModeAdapter.this.notifyDataSetChanged();
					}
				}
			});
			holder.nameText.setText(model.modelName);
			holder.introText.setText(model.modelIntro);

			// The selected row shows the checked layout and an info line formatted with the video
			// name, duration and size.
			if(position == selectedPosition) {
				holder.checkedLayout.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(true);
				holder.infoText.setText(String.format(context.getString(R.string.vr),
                        model.videoName, Long.valueOf(model.videoDuration), Long.valueOf(model.videoSize)));
				
				// Mode 2 adds a line with half the duration, for example videoDuration 30 gives
				// 15.0f and the text "15.0".
				if(model.modeType == 2){
					holder.extraText.setVisibility(View.VISIBLE);
					float count = model.videoDuration / 2f;
					holder.extraText.setText(String.format(context.getString(R.string.Xr),
                            Float.toString(count)));
				}
				else {
					// Hidden explicitly, since a recycled view may have shown it for a mode-2 row.
					holder.extraText.setVisibility(View.GONE);
				}
			} else {
				holder.checkedLayout.setVisibility(View.GONE);
				holder.checkBox.setChecked(false);
			}
		}
		
		return convertView;
	}
}
