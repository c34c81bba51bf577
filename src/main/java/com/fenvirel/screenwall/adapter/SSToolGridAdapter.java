/*
 * Builds a grid of square tiles for stored entries of one category, given by type, whose list is
 * kept as JSON under the preference key ending in that type number. loadItems reads that list,
 * sets the tile width from the screen width, picks a column count from the entry count, and
 * reports the result to the optional callback. getTotalWidth combines width and columns so the
 * caller can size the grid. In edit mode a selection mark replaces each tile's icon, and every
 * move, removal or exit from edit mode writes the list back. Removing an entry also drops the
 * entry with the same file path from list 0.
 */
package com.fenvirel.screenwall.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenvirel.screenwall.model.SSToolContentModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.NetWorkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.PrefsStore;
import app.util2.ScreenInfo;

public class SSToolGridAdapter extends BaseAdapter {

    private List<SSToolContentModel> items = new ArrayList<>();

    /**
     * Tile side length in pixels, set only by loadItems; loadItems must run before tiles are
     * inflated for them to get a real size.
     */
    private int itemWidth;

    class GridViewHolder {
        private View container;
        private WebImageView iconView;
        private WebImageView previewView;
        private TextView titleView;
        private View selectMark;
        private View moveLeftView;
        private View moveRightView;
        private View deleteView;
    }

    /**
     * Pixel paddings: the small pair pads titles on image and video tiles, while spacing pads
     * titles on colour tiles and adds two margins in getTotalWidth.
     */
    private int verticalPadding = BitmapUtil.dpToPx(3);
    private int horizontalPadding = BitmapUtil.dpToPx(5);
    private int spacing = BitmapUtil.dpToPx(10);
    /**
     * Used only by getTotalWidth and recalculated by loadItems from the entry count.
     */
    private int columns = 3;
    /**
     * When true, loadItems subtracts 60 dp instead of 30 dp from the screen width before dividing
     * by four.
     */
    private boolean compact;
    /**
     * Chooses the preference key to read and write; type 1 also forces the fixed pen-only content
     * in loadItems.
     */
    private int type;
    /**
     * Optional; told after each loadItems whether entries were found, and given the live items
     * list on success.
     */
    private NetWorkManager.ResultCallback listener;

    /**
     * Loads stored items at once, which also sets itemWidth and columns.
     */
    public SSToolGridAdapter(boolean compact, int type, NetWorkManager.ResultCallback listener) {
        this.compact = compact;
        this.type = type;
        this.listener = listener;
        loadItems();
    }

    /**
     * With autoLoad false the grid stays empty and itemWidth stays zero until loadItems is called.
     */
    public SSToolGridAdapter(boolean compact, int type, boolean autoLoad, NetWorkManager.ResultCallback listener) {
        this.compact = compact;
        this.type = type;
        this.listener = listener;
        if (autoLoad) {
            loadItems();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SSToolContentModel getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        GridViewHolder viewHolder;
        SSToolContentModel model = getItem(position);
        if (null == view) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.Y5, viewGroup, false);
            viewHolder = new GridViewHolder();
            viewHolder.container = view.findViewById(R.id.Uv);
            // Square tile; the size is applied only at inflation, so a later loadItems with a new
            // width does not resize tiles already inflated.
            viewHolder.container.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemWidth));
            viewHolder.iconView = view.findViewById(R.id.Sv);
            viewHolder.previewView = (WebImageView) view.findViewById(R.id.Tv);
            // Corner rounding is passed as a ratio of 6 dp to the tile width: at 3 px per dp that
            // is 18 px, and a 240 px tile gives 0.075.
            viewHolder.previewView.setRoundStyle(true, 0, (float) BitmapUtil.dpToPx(6) / (float) itemWidth, true);
            viewHolder.titleView = (TextView) view.findViewById(R.id.Vv);
            viewHolder.selectMark = view.findViewById(R.id.Ov);
            viewHolder.moveLeftView = view.findViewById(R.id.Rv);
            viewHolder.deleteView = view.findViewById(R.id.Pv);
            viewHolder.moveRightView = view.findViewById(R.id.Qv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (GridViewHolder) view.getTag();
        }
        // Edit mode swaps the type icon for the selection mark on every tile, including recycled
        // ones.
        viewHolder.selectMark.setVisibility(inEditMode ? View.VISIBLE : View.GONE);
        viewHolder.iconView.setVisibility(inEditMode ? View.GONE : View.VISIBLE);
        viewHolder.moveLeftView.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        viewHolder.moveRightView.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        viewHolder.moveLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveItem(position, position - 1);
            }
        });
        viewHolder.moveRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveItem(position, position + 1);
            }
        });
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeItem(position);
            }
        });
        // Type 4 titles may wrap to three lines; all others stay on one line.
        viewHolder.titleView.setMaxLines((model.getType() == 4) ? 3 : 1);
        viewHolder.titleView.setText(model.getTitle());
        // A new drawable on each bind, so tiles never share one background object.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(BitmapUtil.dpToPx(6));

        // Each case sets icon, preview, background, text size and padding because recycled views
        // keep whatever the last entry set. Types other than 1 to 4 match no case and keep the
        // styling of the entry the view last showed.
        switch (model.getType()) {
            case 1:
                viewHolder.iconView.setImageResource(R.drawable.s1);
                // Resource id 0 clears any preview left over from a recycled image or video tile.
                viewHolder.previewView.setImageResource(0);
                gradientDrawable.setColor(viewGroup.getContext().getResources().getColor(R.color.C));
                viewHolder.container.setBackground(gradientDrawable);
                viewHolder.titleView.setTextSize(14);
                viewHolder.titleView.setBackground(null);
                viewHolder.titleView.setPadding(spacing, spacing, spacing, spacing);
                break;
            case 2:
                viewHolder.iconView.setImageResource(R.drawable.k1);
                // Image tiles show the file itself as the preview with no container background.
                viewHolder.previewView.setImagePath(model.getFilePath());
                viewHolder.container.setBackground(null);
                viewHolder.titleView.setTextSize(11);
                viewHolder.titleView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                break;
            case 3:
                viewHolder.iconView.setImageResource(R.drawable.l1);
                // Video tiles get their preview from the video file path through
                // setImageVideoPath.
                viewHolder.previewView.setImageVideoPath(model.getFilePath());
                viewHolder.container.setBackground(null);
                viewHolder.titleView.setTextSize(11);
                viewHolder.titleView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                break;
            case 4:
                viewHolder.previewView.setImageResource(0);
                String fileType = model.getFileType();
                if (fileType.contains("word")) {
                    viewHolder.iconView.setImageResource(R.drawable.b0);
                } else if (fileType.contains("excel")) {
                    viewHolder.iconView.setImageResource(R.drawable.N1);
                } else if (fileType.contains("pdf")) {
                    viewHolder.iconView.setImageResource(R.drawable.W0);
                } else {
                    viewHolder.iconView.setImageResource(R.drawable.n1);
                }
                // background color cycles through three colors by position
                int remainder = position % 3;
                // Positions 0, 3 and 6 get the first colour, 1, 4 and 7 the second, 2, 5 and 8 the
                // third; since colour follows position, moving a tile changes its colour.
                int color;
                if (remainder == 0) {
                    color = R.color.l;
                } else if (remainder == 1) {
                    color = R.color.m;
                } else {
                    color = R.color.n;
                }
                gradientDrawable.setColor(viewGroup.getContext().getResources().getColor(color));
                viewHolder.container.setBackground(gradientDrawable);
                viewHolder.titleView.setTextSize(13);
                viewHolder.titleView.setBackground(null);
                viewHolder.titleView.setPadding(spacing, spacing, spacing, spacing);
                break;
        }

        return view;
    }

    /**
     * Swaps two entries and saves at once; the move controls are hidden on the first and last tile
     * so both indices stay in range.
     */
    private void moveItem(int from, int to) {
        Collections.swap(items, from, to);
        notifyDataSetChanged();
        saveItems();
    }

    /**
     * Removes the tile and saves this type's list, then reads list 0 and deletes at most the first
     * entry whose file path equals the removed one. List 0 is written back even when nothing
     * matched, and its entries with a null path never match.
     */
    public void removeItem(int position) {
        SSToolContentModel removedModel = items.remove(position);
        notifyDataSetChanged();
        saveItems();
        // also drop the entry with the same file path from list 0
        String cacheString0 = PrefsStore.getString("ss_tool_list_0");
        if (CommonUtils.isNotEmptyText(cacheString0)) {
            // Breaking right after the removal stops the for-each loop from reading its iterator
            // after the list has changed.
            List<SSToolContentModel> arrayList = JSON.parseArray(cacheString0, SSToolContentModel.class);
            for (SSToolContentModel model : arrayList) {
                if (model.getFilePath() != null && model.getFilePath().equals(removedModel.getFilePath())) {
                    arrayList.remove(model);
                    break;
                }
            }
            PrefsStore.putString("ss_tool_list_0", JSON.toJSONString(arrayList));
        }
    }

    private void saveItems() {
        PrefsStore.putString("ss_tool_list_" + type, JSON.toJSONString(items));
    }

    public void loadItems() {
        // Fits four tiles across the screen after side margins: on a 1080 px screen at 3 px per
        // dp, compact gives (1080 - 180) / 4 = 225 and normal gives (1080 - 90) / 4 = 247 after
        // integer division.
        itemWidth = (ScreenInfo.screenWidth - BitmapUtil.dpToPx(compact ? 60 : 30)) / 4;
        List<SSToolContentModel> tempList = new ArrayList<>();
        String cacheString = PrefsStore.getString("ss_tool_list_" + type);
        if (CommonUtils.isNotEmptyText(cacheString)) {
            // JSON that fails to parse is ignored, leaving tempList empty so the empty branch
            // below runs.
            try {
                tempList.addAll(JSON.parseArray(cacheString, SSToolContentModel.class));
            } catch (Exception ex) {
            }
        }
        // the tool list always holds only the pen entry
        if (type == 1) {
            tempList.clear();
            SSToolContentModel penModel = new SSToolContentModel();
            penModel.setType(1);
            penModel.setTitle("画笔");
            penModel.setFilePath("pen");
            tempList.add(penModel);
        }
        if (CommonUtils.isNotEmptyCollection(tempList)) {
            items.clear();
            items.addAll(tempList);
            // Up to 4 entries use 1 column, 5 to 8 use 2, and 9 or more use 3; an empty list sets
            // 2 below.
            columns = tempList.size() <= 4 ? 1 : (tempList.size() > 8 ? 3 : 2);
            notifyDataSetChanged();
            if (null != listener) {
                // The callback gets the adapter's own list, so later moves and removals show
                // through the same reference.
                listener.onResult(true, items);
            }
        } else {
            columns = 2;
            if (null != listener) {
                listener.onResult(false, null);
            }
        }
        Logger.info("ToolKit initData type:" + type + " szie:" + tempList.size());
    }

    /**
     * For example, 3 columns of 225 px plus two 30 px spacings (10 dp at 3 px per dp) give 735.
     */
    public int getTotalWidth() {
        return itemWidth * columns + spacing * 2;
    }

    /**
     * Read by getView; only enterEditMode and exitEditMode change it.
     */
    private boolean inEditMode;

    /**
     * Redraws only on a real change, so repeated calls do nothing.
     */
    public void enterEditMode() {
        if (!inEditMode) {
            inEditMode = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns whether edit mode was actually left, saving the current order on the way out; a call
     * outside edit mode changes nothing and returns false.
     */
    public boolean exitEditMode() {
        if (inEditMode) {
            inEditMode = false;
            notifyDataSetChanged();
            saveItems();
            return true;
        }
        return false;
    }

}
