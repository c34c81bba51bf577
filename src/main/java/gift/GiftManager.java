/*
 * A lazily created singleton that, once init runs, starts a gift data source with 50 items per
 * page and listens for its results. Each successful page replaces the cached list with the
 * source's used data list. It then requests the next page while the source reports more, so pages
 * chain until the last one. getGifts reads the cached list.
 */
package gift;

import com.fenvirel.cache.model.CacheGiftModel;
import com.fenvirel.model.DataSource;
import com.fenvirel.view.gift.svga.models.GiftDataModel;
import com.fenvirel.view.gift.svga.models.GiftDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of gifts the app can send: init (at start) loads every page of the server's gift
 * list into the cache model, so screens find it ready.
 */
public class GiftManager implements DataSource.OnDataSourceFinishListener {

    private static final int PAGE_SIZE = 50;
    private static GiftManager instance;

    private final CacheGiftModel cache = new CacheGiftModel();
    private GiftDataSource dataSource;

    public static synchronized GiftManager getInstance() {
        if (instance == null) {
            instance = new GiftManager();
        }
        return instance;
    }

    public void init() {
        dataSource = new GiftDataSource(PAGE_SIZE);
        dataSource.setListener(this);
        dataSource.loadData(true);
    }

    public List<GiftDataModel> getGifts() {
        return cache.getGiftList();
    }

    @Override
    public void onReloadDataFinish(DataSource source, boolean success, int code, String message) {
        onPage(source, success);
    }

    @Override
    public void onLoadMoreDataFinish(DataSource source, boolean success, int code, String message) {
        onPage(source, success);
    }

    private void onPage(DataSource source, boolean success) {
        // A failed page ends the chain without a retry, and the cache keeps its previous list.
        if (!success) {
            return;
        }
        List<GiftDataModel> gifts = new ArrayList<GiftDataModel>();
        if (source.getUsedDataList() != null) {
            for (Object o : source.getUsedDataList()) {
                gifts.add((GiftDataModel) o);
            }
        }
        cache.setGiftList(gifts);
        if (source.isHasMore()) {
            // The next page is requested only after the previous one succeeds, so pages load one
            // at a time.
            source.loadData(false);
        }
    }
}
