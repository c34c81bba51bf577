/*
 * Feeds a grid with drawable resource ids: each cell inflates item_emotion once, reuses it when
 * the view is recycled, and shows the id at its position in emotion_image.
 */
package com.fenvirel.view.emotion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.fenvirel.synchfun.R;

import java.util.List;

public class EmotionAdapter extends ArrayAdapter<Integer>{

	public EmotionAdapter(Context context, int resource, List objects) {
		super(context, resource, objects);
	}
	
	@Override
	public Integer getItem(int position) {
		return super.getItem(position);
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = View.inflate(getContext(), R.layout.item_emotion, null);
        }
        // getItem returns the Integer id from the backing list, which is unboxed for
        // setImageResource.
        ImageView imageView = (ImageView) convertView.findViewById(R.id.emotion_image);
        imageView.setImageResource(getItem(position));
        return convertView;
    }
}
