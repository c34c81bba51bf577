/*
 * Shows a searchable two-column grid of movies, filterable by tag, and reports a picked movie
 * through a MovieSelectCallback. Two data sources feed the same grid: the hot list, filtered by
 * the selected tag, and a keyword search. The searching flag records which source is active, and
 * so which one the scroll listener pages. Both sources call back into this fragment, and each
 * callback replaces the grid contents with that source's full used data list. setPrivateCinema
 * must be called before onCreateView, because the sources read the flag when they are built there.
 */
package com.fenvirel.chatroom.cinema.select;

import com.fenvirel.synchfun.R;
import app.dialog.SingleChoiceDialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvirel.chatroom.model.HotMovieDataSource;
import com.fenvirel.chatroom.model.MovieModel;
import com.fenvirel.chatroom.model.SearchMovieDataSource;
import com.fenvirel.model.DataSource;
import com.fenvirel.model.VideoTag;
import com.fenvirel.view.GridViewWithHeaderAndFooter;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import callbacks.MovieSelectCallback;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.ScreenInfo;
import app.util2.VideoTagManager;

public class HotMovieFragment extends Fragment implements DataSource.OnDataSourceFinishListener {
    protected HotMovieDataSource hotDataSource;
    private SearchMovieDataSource searchDataSource;
    boolean searching;
    private View rootView;
    protected GridViewWithHeaderAndFooter movieGrid;
    private RecyclerView tagRecycler;
    private MyTypeAdapter tagAdapter;
    private MovieGridAdapter movieAdapter;
    /**
     * Id of the highlighted tag. It starts at 0, which matches the "All" entry that replaceTags
     * puts first, so All is highlighted before any tap.
     */
    private int selectedTagId;
    private EditText searchInput;
    private ImageView searchButton;
    /**
     * Read only in onCreateView when the data sources are built, so changing it afterwards has no
     * effect on what is loaded.
     */
    private boolean isPrivateCinema;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.chatroom_fragment_hot_movie, container, false);

        searchInput = rootView.findViewById(R.id.search_input);
        // Only the IME search action starts a search and hides the keyboard. The listener returns
        // false in every case, so the action is never marked as handled.
        searchInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchInput.getEditableText().toString());
                    BitmapUtil.hideKeyboard(getActivity());
                }
                return false;
            }
        });
        searchButton = rootView.findViewById(R.id.search_icon);
        // The search icon runs the same search but leaves the keyboard open.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchInput.getEditableText().toString());
            }
        });

        tagRecycler = rootView.findViewById(R.id.tag_list);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        tagRecycler.setLayoutManager(lm);
        tagRecycler.setAdapter(tagAdapter = new MyTypeAdapter());
        // On failure or an empty result the tag bar stays as it is, which is empty on first load.
        VideoTagManager.getInstance().fetchTags(3, new VideoTagManager.TagCallback() {
            @Override
            public void onResult(boolean success, Collection tags) {
                if (success && CommonUtils.isNotEmptyCollection(tags)) {
                    tagAdapter.replaceTags(new ArrayList<VideoTag>(tags));
                }
            }
        });
        movieGrid = rootView.findViewById(R.id.movie_container);

        movieGrid.setAdapter(movieAdapter = new MovieGridAdapter());
        movieGrid.setNumColumns(2);
        movieGrid.setVerticalSpacing(BitmapUtil.dpToPx(8));
        movieGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The transcode value decides what a tap does. 4 hands the movie to the listener,
                // and nothing happens if no listener is set. 3 shows the transcoding toast, and
                // any other value shows the transcode-failed toast.
                MovieModel movieModel = (MovieModel) adapterView.getAdapter().getItem(i);

                if (movieModel.getTranscode() == 4) {
                    if (listener != null) {
                        listener.onMovieSelected(movieModel);
                    }

                } else if (movieModel.getTranscode() == 3) {
                    BitmapUtil.showToastResId(R.string.chat_cinema_movie_transcoding);
                } else {
                    BitmapUtil.showToastResId(R.string.chat_cinema_movie_transcode_failed);
                }
            }
        });
        movieGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A long press opens a report dialog for that movie instead of selecting it.
                // Returning true consumes the long press, so the item click listener does not fire
                // as well.
                MovieModel detailModel = (MovieModel) adapterView.getAdapter().getItem(i);
                SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity());
                dialog.setTitle("举报视频资源");
                dialog.setPositiveButton(R.string.report_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The report sends target_type 1, the movie id as target_id, and as reason
                        // the int the dialog passes to this listener. The outcome is only shown as
                        // a toast.
                        ApiRequest request = new ApiRequest("api/space/report_movie_file");
                        request.addParam("target_type", 1);
                        request.addParam("target_id", detailModel.getId());
                        request.addParam("reason", i);
                        request.setCallback(new ApiRequest.RequestCallback2() {
                            @Override
                            public void requestFailed(ApiRequest request, int errno, String failedMessage) {
                                BitmapUtil.showToastResId(R.string.video_report_failed);

                            }

                            @Override
                            public void requestFinished(ApiRequest request) {
                                BitmapUtil.showToastResId(R.string.report_success);
                            }
                        });
                        request.sendRequest(1);

                    }
                });
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return true;
            }
        });
        // Both sources are built with 20 and the private-cinema flag, and both use this fragment
        // as listener, so the results of either one land in the same grid.
        hotDataSource = new HotMovieDataSource(20, isPrivateCinema);
        hotDataSource.setListener(this);
        searchDataSource = new SearchMovieDataSource(20, isPrivateCinema);
        searchDataSource.setListener(this);
        movieGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            // load the next page of the active source once the last item is visible
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, with firstVisibleItem 10 and 6 visible items the last visible index
                // is 15. In an adapter of 16 items that equals count - 1, so the next page loads;
                // with 17 items nothing happens yet.
                int lasViewsIndex = firstVisibleItem + visibleItemCount - 1;
                // The searching flag decides which source is paged. It is set only by search(),
                // and selectTag() clears it.
                if (searching) {
                    if (searchDataSource != null && searchDataSource.isHasMore()) {
                        if (lasViewsIndex == absListView.getAdapter().getCount() - 1) {
                            // While the last item stays visible, onScroll keeps firing, and this
                            // check keeps those calls from starting overlapping loads.
                            if (!searchDataSource.isLoading()) {
                                searchDataSource.loadData(false);
                            }

                        }
                    }
                } else {
                    if (hotDataSource != null && hotDataSource.isHasMore()) {
                        if (lasViewsIndex == absListView.getAdapter().getCount() - 1) {
                            if (!hotDataSource.isLoading()) {
                                hotDataSource.loadData(false);
                            }

                        }
                    }
                }
            }
        });
        // The first hot page is requested as soon as the view exists, before any tag has been
        // tapped.
        hotDataSource.loadData(true);
        return rootView;
    }


    /**
     * Horizontal tag bar whose highlight follows selectedTagId. A tap selects the tag and rebinds
     * every item, so the old highlight is cleared.
     */
    public class MyTypeAdapter extends RecyclerView.Adapter<TagViewHolder> {
        private List tags = new ArrayList<>();

        @Override
        public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(HotMovieFragment.this.getContext()).inflate(R.layout.chat_select_movie_type_item, null, false);
            return new TagViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TagViewHolder holder, int position) {
            // A position beyond the current list is skipped, and its holder keeps whatever it
            // showed before.
            if (position > tags.size() - 1) {
                return;
            }
            VideoTag tag = (VideoTag) tags.get(position);
            holder.name.setTextColor(getResources().getColor(selectedTagId == tag.getId() ? R.color.select_movie_tag_selected : R.color.select_movie_tag_normal));
            holder.indicator.setVisibility(selectedTagId == tag.getId() ? View.VISIBLE : View.INVISIBLE);
            holder.name.setText(tag.getName());
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The long tag id is cast to int to match selectedTagId. The highlight check
                    // above compares them after widening the int to long.
                    selectTag((int) tag.getId());
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return tags.size();
        }

        /**
         * The list is rebuilt with a synthetic "All" tag of id 0 in front of the fetched tags.
         * After that, position 0 is All, and tapping it calls setType(0) on the hot source unless
         * 0 is already selected.
         */
        public void replaceTags(final List tags1) {
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    tags.clear();
                    VideoTag allType = new VideoTag();
                    allType.setId(0L);
                    allType.setName("All");
                    tags.add(0, allType);
                    tags.addAll(tags1);
                    notifyDataSetChanged();
                }
            });

        }
    }

    /**
     * Reselecting the current tag does nothing. Any other tag switches the hot source to that
     * type, leaves search mode and reloads the hot list from the start, so the results of an
     * active search are dropped.
     */
    private void selectTag(int type) {
        if (type != selectedTagId) {
            selectedTagId = type;
            searching = false;
            hotDataSource.setType(type);
            hotDataSource.loadData(true);
        }
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        View indicator;

        public TagViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            indicator = itemView.findViewById(R.id.view_indicator);
        }
    }

    /**
     * Grid adapter over its own list of movies; item ids are simply positions.
     */
    private class MovieGridAdapter extends BaseAdapter {
        private List<MovieModel> movies = new ArrayList<>();

        @Override
        public int getCount() {
            return movies.size();
        }

        public void setMovies(final List<MovieModel> images) {
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    // addAll copies the entries into the adapter's list, so later changes to the
                    // source's list reach the grid only through the next setMovies call. An input
                    // that fails isNotEmptyCollection just clears the grid.
                    if (CommonUtils.isNotEmptyCollection(images)) {
                        movies.clear();
                        movies.addAll(images);
                    } else {
                        movies.clear();
                    }
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public MovieModel getItem(int i) {
            return movies.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Item views are built and sized only when no recycled view is given. The data binding
            // below runs on every call.
            if (view == null) {
                view = View.inflate(getContext(), R.layout.chatroom_movie_item, null);
                MovieItemHolder movieItemHolder = new MovieItemHolder();
                movieItemHolder.avatar = (WebImageView) view.findViewById(R.id.avatar);
                movieItemHolder.playButton = (ImageView) view.findViewById(R.id.play_btn);
                movieItemHolder.cover = (WebImageView) view.findViewById(R.id.cover);
                movieItemHolder.cover.setMaxBitmapSize(BitmapUtil.dpToPx(200));
                movieItemHolder.cover.setDefaultDrawable(R.mipmap.default_movie_cover);
                movieItemHolder.title = (TextView) view.findViewById(R.id.title);
                movieItemHolder.intro = (TextView) view.findViewById(R.id.intro);
                movieItemHolder.nickname = (TextView) view.findViewById(R.id.nickname);
                movieItemHolder.duration = (TextView) view.findViewById(R.id.duration_tv);
                view.setTag(movieItemHolder);
                // Two covers share the screen width minus 22dp. With a 1080px screen and 22dp as
                // 66px, each cover is (1080 - 66) / 2 = 507px wide and 507 * 9 / 16 = 285px tall
                // in integer math, a 16:9 box.
                int coverSize2 = (ScreenInfo.screenWidth - BitmapUtil.dpToPx(22)) / 2;
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(coverSize2, coverSize2 * 9 / 16);
                movieItemHolder.cover.setLayoutParams(lp);
                movieItemHolder.cover.setRoundCornersPixels(true, 0, BitmapUtil.dpToPx(5));
            }
            MovieItemHolder holder = (MovieItemHolder) view.getTag();
            final MovieModel movie = getItem(i);
            holder.cover.setImageUrl(movie.getCover());
            holder.avatar.setCircleAvatarImageUrls(movie.getHeadicon());
            holder.title.setText(movie.getName());
            holder.intro.setText(movie.getIntro());
            holder.nickname.setText(movie.getNickname());
            holder.duration.setText(CommonUtils.formatDurationShort(movie.getDuration()));
            // The play listener is set again on every bind, so a recycled view plays its current
            // movie. Playing opens the URL in the player and does not select the movie.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.playVideoUrl(getActivity(), movie.getUrl(), true);
                }
            });
            return view;
        }

        class MovieItemHolder {
            WebImageView cover;
            WebImageView avatar;
            ImageView playButton;
            TextView title;
            TextView intro;
            TextView nickname;
            TextView duration;
        }
    }

    @Override
    public void onLoadMoreDataFinish(DataSource source, boolean success, int errno, String failedMessage) {
        // Neither success nor errno is checked. The grid always takes the source's whole used
        // list, so after a load-more it is refilled with every page so far rather than appended
        // to.
        movieAdapter.setMovies(source.getUsedDataList());
    }

    @Override
    public void onReloadDataFinish(DataSource source, boolean success, int errno, String failedMessage) {
        Logger.info("onReloadDataFinish hot " + source.getUsedDataList().size());
        movieAdapter.setMovies(source.getUsedDataList());
    }

    /**
     * An empty keyword, as judged by CommonUtils.isEmptyText, returns to the hot list and reloads
     * it from the start. Any other keyword is set on the search source, which then loads its first
     * page. Either way nothing happens before onCreateView has built the sources.
     */
    public void search(String keyword) {
        if (CommonUtils.isEmptyText(keyword)) {
            if (hotDataSource != null) {
                searching = false;
                hotDataSource.loadData(true);
            }
        } else {
            if (searchDataSource != null) {
                searching = true;
                searchDataSource.doSearch(keyword);
                searchDataSource.loadData(true);
            }
        }
    }

    /**
     * Read only when a movie is tapped, so it can be set before or after the view is created.
     */
    private MovieSelectCallback listener;

    public void setListener(MovieSelectCallback listener) {
        this.listener = listener;
    }

    /**
     * Only takes effect if called before onCreateView builds the data sources.
     */
    public void setPrivateCinema(boolean isPrivateCinema) {
        this.isPrivateCinema = isPrivateCinema;
    }
}
