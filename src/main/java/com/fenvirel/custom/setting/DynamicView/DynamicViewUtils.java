/*
 * Static helpers that halve a view's laid-out width or height, measured from its edges, and move
 * one list element to a new index.
 */
package com.fenvirel.custom.setting.DynamicView;

import android.view.View;

import java.util.List;

/**
 * 视图尺寸与集合移动的工具方法
 */
public abstract class DynamicViewUtils {

	
	/**
	 * 获得宽度的一半
	 */
	public static float getHalfWidth(View view){
		return Math.abs(view.getRight() - view.getLeft()) / 2f;
	}
	
	/**
	 * 获得高度的一半
	 */
	public static float getHalfHeight(View view){
		return Math.abs(view.getBottom() - view.getTop()) / 2f;
	}

	/**
	 * 移动集合中的数据
	 */
	public static void moveItem(List mElementsCopy, int mPosition,
			int mCurrentPosition) {

		 // Removing first shifts later items left, so the target index counts in the shorter list:
		 // moving 1 to 3 in [a,b,c,d] gives [a,c,d,b].
		 mElementsCopy.add(mCurrentPosition, mElementsCopy.remove(mPosition));		
	}

}
