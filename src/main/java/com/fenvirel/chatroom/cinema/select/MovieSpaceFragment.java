/*
 * Shows movies from a MyMovieDataSource in a two-column pull-to-refresh grid, where items can be
 * selected, played, deleted or uploaded. The source's finish callbacks queue ReloadFinishTask or
 * LoadMoreFinishTask, which refill MovieAdapter, toggle emptyView and stop the refreshLayout
 * animation. A tap passes a movie to the MovieSelectCallback from setCallback once its transcode,
 * status and auth checks pass. A long press confirms, then calls the delete API. A video returned
 * to onActivityResult is queued for upload, and its resulting id is registered through
 * uploadMovieFile.
 */
package com.fenvirel.chatroom.cinema.select;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.fenvirel.chatroom.cinema.MoviePublishActivity;
import com.fenvirel.chatroom.model.MovieModel;
import com.fenvirel.chatroom.model.MyMovieDataSource;
import com.fenvirel.model.DataSource;
import com.fenvirel.picker.photopicker.LocalImageHelper;
import com.fenvirel.social.model.VideoUploadReturnModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.transfer.UploadQueueManager;
import com.fenvirel.utils.BigFileUploadUtils;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.pullrefresh.PullToRefreshLayout;
import com.fenvirel.view.pullrefresh.pullableview.PullableGridView;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import callbacks.MovieSelectCallback;

import app.upload.UploadTask;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.DialogUtils;
import app.util2.ScreenInfo;
import app.util2.StringUtils;
import app.util2.ToastUtils;

public class MovieSpaceFragment extends Fragment implements DataSource.OnDataSourceFinishListener {
    protected PullableGridView gridView;

    private View rootView;

    /**
     * Created in onCreateView and null before that, which reloadIfResumed and PullRefreshListener
     * both check for.
     */
    protected MyMovieDataSource dataSource;

    /**
     * refreshLayout, adapter and emptyView are package-private so LoadMoreFinishTask,
     * ReloadFinishTask and PullRefreshListener can reach them.
     */
    PullToRefreshLayout refreshLayout;

    MovieAdapter adapter;

    View emptyView;

    /**
     * When null, a tap that passes every check does nothing.
     */
    private MovieSelectCallback callback;
    /**
     * Set through setAuthorized; when true, a tap may select movies whose auth type is not 1.
     */
    private boolean authorized;

    /**
     * True until the first onResume; onCreateView has already called loadData(true), so that first
     * resume skips a second load.
     */
    private boolean firstResume = true;

    /**
     * Asks the server to delete the movie id. On success it removes index i from adapter.items and
     * refreshes the grid; on failure it only shows a toast. The index i was taken from
     * adapter.items when the long press happened.
     */
    private void deleteMovie(String id, int i) {
        ApiRequest apiRequest = new ApiRequest("api/space/del_movie");
        apiRequest.addParam("id", id);
        apiRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(R.string.k6);
                        // The removal is wrapped so an index outside the list, such as -1 from
                        // indexOf, is printed instead of thrown.
                        try {
                            adapter.items.remove(i);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String error) {
                BitmapUtil.showToastResId(R.string.h6);
            }
        }).sendRequest(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with non-null data is handled. The video extra is read as a
        // LocalVideoFile, and its path is queued as a single video upload.
        if (requestCode == 1 && data != null) {
            LocalImageHelper.LocalFile localVideoFile = (LocalImageHelper.LocalVideoFile) data.getSerializableExtra("video");
            if (localVideoFile != null) {
                List<String> files = new ArrayList<>();
                files.add(localVideoFile.getFilePath());
                UploadQueueManager.getInstance().uploadFiles(files, BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO, 1, new UploadTask.UploadCallback() {
                    @Override
                    public void onFinished(boolean success, Object result) {
                        // Only a successful upload whose result is a fastjson JSON object
                        // continues; its toString text is parsed back into VideoUploadReturnModel,
                        // whose id is registered with a blank name and an empty intro.
                        if (success && result instanceof JSON) {
                            VideoUploadReturnModel returnModel = JSON.parseObject(result.toString(), VideoUploadReturnModel.class);
                            List<MovieModel> movieModels = new ArrayList<>();
                            uploadMovieFile(returnModel.getId(), " ", "");
                        }

                    }

                    @Override
                    public void onProgress(long progress, long max) {

                    }
                });
            }
        }
    }

    /**
     * Builds the views, wires the listeners and starts the first load. adapter, emptyView,
     * refreshLayout and dataSource are all assigned before loadData(true), because the finish
     * tasks it triggers use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.O4, container, false);

        gridView = rootView.findViewById(R.id.Dj);

        refreshLayout = rootView.findViewById(R.id.jm);
        // Pull-down goes to reloadIfResumed and pull-up to loadData(false), both through
        // PullRefreshListener.
        refreshLayout.setOnRefreshListener(new PullRefreshListener(this));

        emptyView = rootView.findViewById(R.id.Cj);

        // 设置点击事件
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view opens MoviePublishActivity; returning to this fragment
                // triggers onResume, which reloads once firstResume has been cleared.
                Intent intent = new Intent(getActivity(), MoviePublishActivity.class);
                startActivity(intent);
            }
        });

        adapter = new MovieAdapter();
        gridView.setAdapter(adapter);
        gridView.setNumColumns(2);
        gridView.setHorizontalSpacing(BitmapUtil.dpToPx(5));
        gridView.setVerticalSpacing(BitmapUtil.dpToPx(5));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap selects only when transcode is 4, status is 1, and either auth type is 1
                // or authorized is true. A status other than 1, a failed auth check, transcode 3
                // and any other transcode each show their own toast instead.
                MovieModel movie = (MovieModel) parent.getAdapter().getItem(position);
                if (movie.getTranscode() == 4) {
                    if(movie.getStatus() != 1){
                        BitmapUtil.showToastResId(R.string.u);
                        return;
                    }
                    if (movie.getAuthType() == 1 || authorized) {
                        if (callback != null) {
                            callback.onMovieSelected(movie);
                        }
                    } else {
                        ToastUtils.show(R.string.ub);
                    }
                } else if (movie.getTranscode() == 3) {
                    BitmapUtil.showToastResId(R.string.zh);
                } else {
                    BitmapUtil.showToastResId(R.string.vb);
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MovieModel movie = (MovieModel) parent.getAdapter().getItem(position);
                // The index is looked up now, before the confirm dialog, and passed with the id to
                // deleteMovie.
                int i = adapter.items.indexOf(movie);
                DialogUtils.showTitleDialog(getContext(), R.string.x5, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMovie(movie.getId(), i);
                    }
                });
                // Returning true consumes the long press, so the item click listener is not also
                // fired.
                return true;
            }
        });

        // The source reports back through this fragment's onReloadDataFinish and
        // onLoadMoreDataFinish.
        dataSource = new MyMovieDataSource(20);
        dataSource.setListener(this);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // loadData(true) is the same call reloadIfResumed makes, while load-more uses
        // loadData(false).
        dataSource.loadData(true);

        return rootView;
    }

    /**
     * success and errorCode are not inspected; the task shows whatever list the source now holds
     * and stops the load-more animation.
     */
    @Override
    public void onLoadMoreDataFinish(DataSource dataSource, boolean success, int errorCode, String error) {
        BitmapUtil.runOnWorker(new LoadMoreFinishTask(this, dataSource));
    }

    /**
     * As with load-more, the outcome is not inspected; the task shows the source's current list
     * and ends the pull-down refresh.
     */
    @Override
    public void onReloadDataFinish(DataSource dataSource, boolean success, int errorCode, String error) {
        BitmapUtil.runOnWorker(new ReloadFinishTask(this, dataSource));
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadIfResumed();
    }

    /**
     * Called from onResume and from pull-to-refresh. The first call only clears firstResume and
     * returns. Later calls reload when dataSource exists, and any exception from loadData is
     * printed rather than thrown.
     */
    public void reloadIfResumed() {
        if (firstResume) {
            firstResume = false;
            return; // 第一次 resume 不 reload
        }
        try {
            if (dataSource != null) {
                dataSource.loadData(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCallback(MovieSelectCallback callback) {
        this.callback = callback;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    /**
     * Grid adapter over MovieModel items. updateItems replaces or clears the list, and deleteMovie
     * removes entries from it directly.
     */
    class MovieAdapter extends BaseAdapter {
        private List<MovieModel> items = new ArrayList<>();

        class ViewHolder {
            ImageView playButton;
            TextView badge, name, intro, duration;
            WebImageView cover;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * A non-empty list becomes items by reference; an empty one clears the current list.
         * Either way the grid is notified. The work is handed to BitmapUtil.runOnWorker instead of
         * running inline.
         */
        public void updateItems(List items) {
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    if (StringUtils.isNotEmptyCollection(items)) {
                        MovieAdapter.this.items = items;
                    } else {
                        MovieAdapter.this.items.clear();
                    }
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public MovieModel getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift after a delete.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A cell is inflated only when there is no recycled view. Hidden children, the holder
            // and the cover size are set once here, and the binding below runs for every position.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.D4, null);
                ViewHolder holder = new ViewHolder();

                convertView.findViewById(R.id.jh).setVisibility(View.GONE);
                convertView.findViewById(R.id.qh).setVisibility(View.GONE);
                convertView.findViewById(R.id.rh).setVisibility(View.GONE);
                convertView.findViewById(R.id.nh).setVisibility(View.GONE);

                holder.playButton = convertView.findViewById(R.id.bl);
                holder.badge = convertView.findViewById(R.id.Hh);
                holder.cover = convertView.findViewById(R.id.hh);
                // 设置最大图片尺寸
                holder.cover.setMaxBitmapSize(BitmapUtil.dpToPx(200));
                holder.name = convertView.findViewById(R.id.ph);
                holder.intro = convertView.findViewById(R.id.kh);
                holder.duration = convertView.findViewById(R.id.oh);

                convertView.setTag(holder);

                // The cover is half the screen width minus 22 dp, with 16:9 height. With a 1080 px
                // screen and 22 dp at 66 px, width is (1080-66)/2 = 507 and height is 507*9/16 =
                // 285 after integer division.
                int width = (ScreenInfo.screenWidth - BitmapUtil.dpToPx(22)) / 2;
                int height = width * 9 / 16;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                holder.cover.setLayoutParams(params);
                holder.cover.setRoundCornersPixels(true, 0, 1);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            MovieModel movie = getItem(position);
            holder.cover.setImageUrl(movie.getCover());
            holder.name.setText(movie.getName());
            holder.intro.setText(movie.getIntro());
            holder.duration.setText(StringUtils.formatDurationShort(movie.getDuration()));
            // The play listener is set on every bind, because a recycled cell would otherwise play
            // the url of the movie it showed before.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.playVideoUrl(getActivity(), movie.getUrl(), true);
                }
            });
            return convertView;
        }

    }

    /**
     * Registers an uploaded file id as r_id with type 6, a name and an intro. It shows one toast
     * on success and another on failure; the grid is not reloaded here.
     */
    protected void uploadMovieFile(String id, String name, String intro) {
        ApiRequest apiRequest = new ApiRequest("api/space/upload_movie_file");
        apiRequest.addParam("r_id", id);
        apiRequest.addParam("type", 6);
        apiRequest.addParam("name", name);
        apiRequest.addParam("intro", intro);
        apiRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.showToastResId(R.string.Hp);
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String error) {
                BitmapUtil.showToastResId(R.string.Ep);
            }
        }).sendRequest(1);
    }
}
