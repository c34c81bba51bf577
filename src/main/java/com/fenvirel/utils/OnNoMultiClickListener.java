/*
 * Drops repeated clicks: onClick forwards to onNoMultiClick only when more than minClickDelay
 * milliseconds, 1000 by default, have passed since the last accepted click on a view with the same
 * id.
 */
package com.fenvirel.utils;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

public abstract class OnNoMultiClickListener implements View.OnClickListener {
	/**
	 * 最短点击间隔
	 */
	private static int MIN_CLICK_DELAY = 1000;

	/**
	 * 本监听器的最短点击间隔
	 */
	private int minClickDelay = MIN_CLICK_DELAY;

	/**
	 * 上下文对象，非必须项
	 */
	private Context context;

	private SparseArray<Long> lastClickTimeArray=new SparseArray<>();

	public OnNoMultiClickListener() {
	}

	/**
	 * 构造函数
	 *
	 * @param context 上下文对象
	 */
	public OnNoMultiClickListener(Context context) {
		this.context = context;
	}

	/**
	 * 构造函数
	 *
	 * @param minClickDelay 两次点击的间隔
	 */
	public OnNoMultiClickListener(int minClickDelay) {
		this.minClickDelay = minClickDelay;
	}

	/**
	 * 构造函数
	 *
	 * @param context 上下文对象
	 * @param minClickDelay 两次点击的间隔
	 */
	public OnNoMultiClickListener(Context context, int minClickDelay) {
		this.context = context;
		this.minClickDelay = minClickDelay;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * 点击回调函数
	 */
	public abstract void onNoMultiClick(View v);

	/**
	 * 点击事件监听
	 *
	 * @param v 点击的View
	 */
	@Override
	public void onClick(View v) {
		long currentClickTime = System.currentTimeMillis();
		// A view id not seen yet defaults to -1, so its first click passes; views that share an id
		// share one timer.
		long elapsedTime = currentClickTime - lastClickTimeArray.get(v.getId(), -1L);
		if (elapsedTime > minClickDelay) {
			// Only accepted clicks update the time; with clicks at 5000 and 5800 ms the second is
			// dropped and one at 6001 passes.
			lastClickTimeArray.put(v.getId(), currentClickTime);
			onNoMultiClick(v);
			return;
		}
		// 如果两次点击时间间隔不大于最短点击间隔则认为是多次无效点击
		Log.d("NoMultiClick","Too frequent " + elapsedTime);
	}
}
