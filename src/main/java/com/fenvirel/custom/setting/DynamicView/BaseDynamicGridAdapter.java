/*
 * Base grid adapter whose items live in one list; moveItem reorders that list through
 * DynamicViewUtils and refreshes the view, while getCount and getItem read it directly.
 */
package com.fenvirel.custom.setting.DynamicView;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class  BaseDynamicGridAdapter extends BaseAdapter implements DynamicGrid
{
	private Context context;
	private ArrayList items = new ArrayList();
	private int columnCount;
	
	
	@Override
	public void moveItem(int oldPosition, int newPosition)
	{
		// A target at or past getCount() is ignored, and the view is then not refreshed.
		if (newPosition < getCount())
		{
			DynamicViewUtils.moveItem(items, oldPosition, newPosition);
			notifyDataSetChanged();
		}
	}
	@Override
	public boolean canReorder(int position)
	{
		return true;
	}
	@Override
	public int getColumnCount()
	{
		return columnCount;
	}
	protected Context getContext()
	{
		return context;
	}
	@Override
	public int getCount()
	{
		return items.size();
	}
	@Override
	public Object getItem(int i)
	{
		return items.get(i);
	}	
	
}
