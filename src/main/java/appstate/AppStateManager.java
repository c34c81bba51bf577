package appstate;

import com.fenvirel.sale.model.SaleStatusModel;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import app.util2.Logger;

/**
 * The user's sale-activity tasks. The server's SaleStatusModel says which task kinds count today
 * and how many of each are already reported: 1 video, 2 share (synch), 3 game, 4 wall. Other
 * kinds (content published, gift sent, ...) are reported as they happen. Each report returns the
 * updated status.
 */
public class AppStateManager {

    private static final String STATUS_PATH = "api/marketing/sale_status";
    private static final String REPORT_PATH = "api/marketing/report_task";

    private static AppStateManager instance;

    private SaleStatusModel config;

    public static synchronized AppStateManager getInstance() {
        if (instance == null) {
            instance = new AppStateManager();
            instance.refresh(null);
        }
        return instance;
    }

    public SaleStatusModel getConfig() {
        return config;
    }

    /** Loads the current task status. */
    public void refresh(final NetWorkManager.ResultCallback callback) {
        new ApiRequest(STATUS_PATH).setResponseClass(SaleStatusModel.class).setCallback(new Reply(callback)).execute();
    }

    /** Whether a task of this kind still counts today. */
    public boolean canReport(int type) {
        SaleStatusModel c = config;
        if (c == null || c.getStatus() != 1) {
            return false;
        }
        switch (type) {
            case 1:
                return c.getVideo() > 0 && c.getVideo_reported() < c.getDaily_video();
            case 2:
                return c.getSynch() > 0 && c.getSynch_reported() < c.getDaily_synch();
            case 3:
                return c.getGame() > 0 && c.getGame_reported() < c.getDaily_game();
            case 4:
                return c.getWall() > 0 && c.getWall_reported() < c.getDaily_wall();
            default:
                return false;
        }
    }

    /** Reports one task of this kind; the reply's status replaces the kept one. */
    public void report(int type, NetWorkManager.ResultCallback callback) {
        new ApiRequest(REPORT_PATH).addParam("type", type).setResponseClass(SaleStatusModel.class)
                .setCallback(new Reply(callback)).execute();
    }

    /** A task of this kind happened. */
    public void setState(int type) {
        report(type, null);
    }

    public void notifyChange(int type) {
        report(type, null);
    }

    public void update(int type) {
        report(type, null);
    }

    /** A sale page opened: reload the task status. */
    public void onActivityCreated() {
        refresh(null);
    }

    public boolean hasState(int type) {
        return canReport(type);
    }

    public void requestState(int type, NetWorkManager.ResultCallback callback) {
        report(type, callback);
    }

    private class Reply implements ApiRequest.RequestCallback2 {
        private final NetWorkManager.ResultCallback callback;

        Reply(NetWorkManager.ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void requestFailed(ApiRequest request, int code, String message) {
            Logger.warn("sale status " + request + " failed " + code + " " + message);
            if (callback != null) {
                callback.onResult(false, message);
            }
        }

        @Override
        public void requestFinished(ApiRequest request) {
            Object model = request.getDataModel();
            if (model instanceof SaleStatusModel) {
                config = (SaleStatusModel) model;
            }
            if (callback != null) {
                callback.onResult(true, model);
            }
        }
    }
}
