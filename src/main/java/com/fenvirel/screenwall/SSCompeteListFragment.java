/*
 * Shows a ranked list of bidders, a bid entry box, the user's balance and the amount to deduct.
 * The first loadData call creates an SSCompeteDataSource. Each reload or load-more finish calls
 * refreshList, which gives at most ten entries to CompeteAdapter, and addModel merges single bids
 * pushed in from outside. Every adapter update sorts by bid, tells the CompeteListener who leads,
 * and scales each row's progress bar against the top bid. The host must call setCompeteListener
 * before data or clicks arrive, and showPrices supplies the balance and frozen amount that onClick
 * checks a bid against.
 */
package com.fenvirel.screenwall;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvirel.base.AppConfig;
import com.fenvirel.charge.WalletActivity;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.model.DataSource;
import com.fenvirel.screenwall.model.SSCompeteDataSource;
import com.fenvirel.screenwall.model.SSCompeteModel;
import com.fenvirel.screenwall.model.SSWallRuleModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.CountFormatter;
import app.util2.ToastUtils;

public class SSCompeteListFragment extends Fragment implements View.OnClickListener {
    /**
     * Row views looked up once per inflated row and stored as the row's tag, so getView reuses
     * them on recycled rows.
     */
    class BidViewHolder {
        TextView bidView;
        WebImageView iconView;
        TextView nameView;
        ProgressBar progressBar;
        TextView rankView;
        View topBadge;
    }

    /**
     * Keeps bidders sorted by bid, descending. After each sort, maxBid holds the first item's bid
     * and serves as the 100% mark for every progress bar.
     */
    class CompeteAdapter extends BaseAdapter {
        private List items = new ArrayList();
        private int maxBid;

        CompeteAdapter() {
        }

        // Sorts by bid, highest first, and reports the top bidder.
        private void sortAndNotify() {
            Collections.sort(this.items, new Comparator() {
                // Equal bids return 0, and Collections.sort is stable, so tied bidders keep their
                // earlier relative order.
                public int compareByBid(SSCompeteModel o1, SSCompeteModel o2) {
                    return o1.getBid() == o2.getBid() ? 0 : o1.getBid() > o2.getBid() ? -1 : 1;
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareByBid((SSCompeteModel) o1, (SSCompeteModel) o2);
                }
            });
            // The listener must already be set through setCompeteListener before the first item arrives.
            SSCompeteListFragment.this.listener.onTopBidderChanged((SSCompeteModel) this.items.get(0));
            this.maxBid = ((SSCompeteModel) this.items.get(0)).getBid();
            notifyDataSetChanged();
        }

        /**
         * Bidders are matched by user id. An existing entry takes only the new bid and the rest of
         * item is dropped; a new user is appended. Either way the list is sorted again, so a
         * raised bid can move its row up.
         */
        void addOrUpdate(SSCompeteModel item) {
            for (SSCompeteModel model : (List<SSCompeteModel>) this.items) {
                if (model.getUserId() == item.getUserId()) {
                    model.setBid(item.getBid());
                    sortAndNotify();
                    return;
                }
            }
            this.items.add(item);
            sortAndNotify();
        }

        public SSCompeteModel getItem(int position) {
            return (SSCompeteModel) this.items.get(position);
        }

        /**
         * Replaces the whole list. If CommonUtils.isNotEmptyCollection rejects newItems, nothing
         * changes: the old rows stay and the listener is not called.
         */
        void setItems(List newItems) {
            if (CommonUtils.isNotEmptyCollection(newItems)) {
                this.items.clear();
                this.items.addAll(newItems);
                sortAndNotify();
            }
        }

        public int getCount() {
            return this.items.size();
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(SSCompeteListFragment.this.getContext()).inflate(R.layout.H5, null);
                BidViewHolder holder = new BidViewHolder();
                holder.bidView = (TextView) convertView.findViewById(R.id.Vs);
                holder.iconView = (WebImageView) convertView.findViewById(R.id.Ws);
                holder.iconView.setRoundCorners(true, 0);
                holder.nameView = (TextView) convertView.findViewById(R.id.Xs);
                holder.rankView = (TextView) convertView.findViewById(R.id.Zs);
                holder.topBadge = convertView.findViewById(R.id.at);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.Ys);
                // With a maximum of 100, the progress value is a percentage of the leading bid.
                holder.progressBar.setMax(100);
                convertView.setTag(holder);
            }
            SSCompeteModel model = getItem(position);
            BidViewHolder holder = (BidViewHolder) convertView.getTag();
            holder.bidView.setText(model.getBid() + "金币");
            holder.nameView.setText(model.getName());
            if (CommonUtils.isNotEmptyText(model.getIcon())) {
                holder.iconView.setImageUrl(model.getIcon());
            }
            // Ranks are 1-based, so position 0 would show "1", though the badge hides that row's
            // rank.
            holder.rankView.setText(position + 1 + "");
            // Integer percentage of the leading bid. For example, with maxBid 500, a bid of 120
            // gives 12000 / 500 = 24, while the leading row fills the bar.
            holder.progressBar.setProgress((model.getBid() * 100) / this.maxBid);
            // The badge replaces the rank number on the first row only.
            holder.topBadge.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.rankView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }

    public interface CompeteListener {
        void onBidSelected(int bid);

        void onTopBidderChanged(SSCompeteModel bidder);
    }

    private CompeteAdapter adapter;
    /**
     * Set by showPrices. onClick accepts a bid only up to balance minus frozen.
     */
    private int balance;
    private View bidButton;
    private TextView balanceView;
    private long competeId;
    private String category;
    private TextView deductView;
    /**
     * Toggled by toggleIcon. While false, the bid button only shows R.string.s5.
     */
    private boolean enabled = true;
    private int frozen;
    private ListView listView;
    private CompeteListener listener;
    private boolean panelsHidden;
    private int pendingBid;
    private EditText searchInput;
    private View shareButton;
    private SSWallRuleModel ruleModel;
    private SSCompeteDataSource dataSource;
    private ImageView toggleIcon;
    private View rootView;

    // Shows at most the top 10 bidders.
    private void refreshList() {
        // Nothing is refreshed until loadData has created the data source.
        if (this.dataSource != null) {
            BitmapUtil.runOnWorker(new Runnable() {
                public void run() {
                    List list = SSCompeteListFragment.this.dataSource.getUsedDataList();
                    if (list != null && !list.isEmpty()) {
                        // subList returns a view of the data source's list, and setItems copies
                        // its elements into the adapter's own list through addAll.
                        if (list.size() > 10) {
                            SSCompeteListFragment.this.adapter.setItems(list.subList(0, 10));
                        } else {
                            SSCompeteListFragment.this.adapter.setItems(list);
                        }
                    }
                }
            });
        }
    }

    public void setRuleModel(SSWallRuleModel ruleModel) {
        this.ruleModel = ruleModel;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Dispatches on which of the four views registered in onCreateView was clicked.
     */
    public void onClick(View v) {
        if (v == this.bidButton) {
            if (!this.enabled) {
                ToastUtils.showRes(R.string.s5);
            } else if (VideoCallManager.isBusy()) {
                ToastUtils.showText("你正在通话中…");
            } else {
                // Blank input does nothing and shows no toast.
                String bidText = this.searchInput.getEditableText().toString();
                if (CommonUtils.isNotEmptyText(bidText)) {
                    // parseIntOr is given 0 as the fallback, so unreadable text takes the same
                    // "enter again" path as zero or a negative number.
                    int bid = CommonUtils.parseIntOr(bidText, 0);
                    if (bid <= 0) {
                        ToastUtils.showText("请重新输入");
                    } else if (bid <= this.balance - this.frozen) {
                        this.pendingBid = bid;
                        this.listener.onBidSelected(bid);
                        // The input is cleared only after a bid is accepted, so rejected text
                        // stays in the box for editing.
                        this.searchInput.setText("");
                    } else {
                        ToastUtils.showRes(R.string.T);
                    }
                }
            }
        } else if (v == this.balanceView) {
            startActivity(new Intent(getContext(), WalletActivity.class));
        } else if (v == this.toggleIcon) {
            // The icon swaps between drawables Q and S to reflect the new state of enabled.
            this.enabled = !this.enabled;
            this.toggleIcon.setImageResource(this.enabled ? R.drawable.Q : R.drawable.S);
        } else if (v == this.shareButton) {
            ActivityNavigator.openWebPage(getActivity(), AppConfig.synchLicenceUrl);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Also creates the adapter, so addModel and refreshList work only after this method has
        // run.
        this.rootView = inflater.inflate(R.layout.G5, container, false);
        this.listView = (ListView) this.rootView.findViewById(R.id.bt);
        this.searchInput = (EditText) this.rootView.findViewById(R.id.Ts);
        this.bidButton = this.rootView.findViewById(R.id.et);
        this.balanceView = (TextView) this.rootView.findViewById(R.id.Ss);
        this.deductView = (TextView) this.rootView.findViewById(R.id.Us);
        this.toggleIcon = (ImageView) this.rootView.findViewById(R.id.ct);
        this.shareButton = this.rootView.findViewById(R.id.dt);
        this.bidButton.setOnClickListener(this);
        this.balanceView.setOnClickListener(this);
        this.toggleIcon.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.adapter = new CompeteAdapter();
        this.listView.setAdapter(this.adapter);
        this.listView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the keyboard. Returning false lets the list still
                // handle scrolling and clicks.
                BitmapUtil.hideKeyboard(SSCompeteListFragment.this.getActivity());
                return false;
            }
        });
        return this.rootView;
    }

    public void loadData(boolean isUp) {
        if (this.dataSource == null) {
            // Created once, on the first call, with the category set at that moment. A later
            // setCategory does not reach this data source.
            this.dataSource = new SSCompeteDataSource(20, this.category);
            this.dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
                public void onReloadDataFinish(DataSource dataSource, boolean result, int code, String message) {
                    // Both finish callbacks ignore result, code and message, and simply re-read
                    // the data source's list.
                    SSCompeteListFragment.this.refreshList();
                }

                public void onLoadMoreDataFinish(DataSource dataSource, boolean result, int code, String message) {
                    SSCompeteListFragment.this.refreshList();
                }
            });
        }
        this.dataSource.loadData(isUp);
    }

    public void addModel(SSCompeteModel model) {
        // Needs onCreateView to have created the adapter first.
        this.adapter.addOrUpdate(model);
    }

    public void showPrices(int balance, int required) {
        this.balance = balance;
        // required is kept as frozen, which onClick subtracts from balance when checking a bid.
        this.frozen = required;
        this.balanceView.setVisibility(View.VISIBLE);
        this.balanceView.setText(CountFormatter.formatWithCommas(balance) + "金币");
        this.deductView.setVisibility(View.VISIBLE);
        this.deductView.setText(CountFormatter.formatWithCommas(required) + "金币");
    }

    public void setCompeteListener(CompeteListener listener) {
        this.listener = listener;
    }

    /**
     * Needs onCreateView to have run, since it reads rootView. The three panels switch together
     * between GONE and VISIBLE.
     */
    public void setPanelsHidden(boolean hidden) {
        this.panelsHidden = hidden;
        this.rootView.findViewById(R.id.Ps).setVisibility(hidden ? View.GONE : View.VISIBLE);
        this.rootView.findViewById(R.id.Qs).setVisibility(hidden ? View.GONE : View.VISIBLE);
        this.rootView.findViewById(R.id.Rs).setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void setCompeteId(long competeId) {
        this.competeId = competeId;
    }
}
