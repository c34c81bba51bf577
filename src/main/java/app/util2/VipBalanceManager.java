/*
 * Gates paid features and tracks the account balance. checkChargeAccess and canUseCharge decide
 * access from SessionManager flags, ScreenWallChargeManager switches and rechargeRecordStatus.
 * loadRechargeRecordStatus fills that status from the local database or from the balance API.
 * fetchAccountInfo serves the in-memory cachedBalance and refreshes it over the network once it is
 * three minutes old; freezeCoins builds on it to move coins from charge to frozen in that cached
 * model. All state is static and shared across callers.
 */
package app.util2;

import app.util2.Logger;

import android.content.Context;

import com.fenvirel.base.AppConfig;
import com.fenvirel.charge.model.VIPChargeReturnModel;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.web.ApiRequest;

import app.screenshare.ScreenWallChargeManager;

public abstract class VipBalanceManager {

    // tri-state: -1 unknown, 0 no, 1 yes
    public static int rechargeRecordStatus = -1;

    /**
     * Last balance seen, stamped with its fetch time through setValueTime; it is replaced by each
     * successful network response, by freezeCoins and by setCachedBalance.
     */
    private static VIPChargeReturnModel cachedBalance;

    public interface ChargeCallback {
        void onFreezeResult(boolean success, int amount);
    }

    public interface BalanceCallback {
        void onBalanceResult(boolean success, VIPChargeReturnModel model);
    }

    public static boolean checkChargeAccess(Context context) {
        // For non-legacy users with ScreenWallChargeManager.enabled set, only hasVipAccess counts
        // and a trial dialog is shown; otherwise canUseCharge decides and a charge dialog is
        // shown.
        if (!SessionManager.getInstance().isLegacyUser() && ScreenWallChargeManager.enabled) {
            if (!hasVipAccess()) {
                DialogUtils.showTrialDialog(context);
                return false;
            }
        } else if (!canUseCharge()) {
            DialogUtils.showChargeDialog(context);
            return false;
        }
        return true;
    }

    public static void freezeCoins(final int amount, final ChargeCallback callback) {
        // Passing true means any cached balance is used, even a stale one whose refresh has only
        // just started.
        fetchAccountInfo(true, new BalanceCallback() {
            @Override
            public void onBalanceResult(boolean success, VIPChargeReturnModel model) {
                if (!success) {
                    if (callback != null) {
                        callback.onFreezeResult(false, 0);
                    }
                    return;
                }
                int frozen = VideoCallManager.getPostPaidFrozenCoin();
                // Spendable coins are charge minus the post-paid frozen amount. With charge 100
                // and 30 frozen, a request for 80 fails because 80 > 70, while a request for 70
                // succeeds.
                if (model == null || amount > model.getCharge() - frozen) {
                    if (callback != null) {
                        callback.onFreezeResult(false, 0);
                    }
                    return;
                }

                // The deduction is made on the model object itself, which may be the cached
                // instance, and the result is stored as cachedBalance; a later network response
                // replaces it with server values.
                model.setCharge(model.getCharge() - amount);
                model.setFrozen(model.getFrozen() + amount);
                cachedBalance = model;
                if (callback != null) {
                    callback.onFreezeResult(true, amount);
                }
            }
        });
    }

    public static void fetchAccountInfo(boolean preferCache, final BalanceCallback callback) {
        // Without preferCache the cache is not read, though a network result still updates it.
        boolean hasCache = preferCache && cachedBalance != null;
        boolean cacheFresh = false;
        if (hasCache) {
            if (callback != null) {
                Logger.log("sloth,  getAccountInfo 内存缓存数据:    model: " + cachedBalance);
                callback.onBalanceResult(true, cachedBalance);
            }
            // Fresh means less than 180,000 ms (3 min) since getValueTime; an older cache is still
            // delivered first and then refreshed.
            cacheFresh = (System.currentTimeMillis() - cachedBalance.getValueTime()) < (3 * 60 * 1000);
        }
        if (hasCache && cacheFresh) {
            return;
        }

        // Once the cache has been delivered, the network callbacks below only update
        // cachedBalance, so the callback is not called a second time.
        final boolean usedCache = hasCache;
        ApiRequest request = new ApiRequest("api/account/get_balance_code");
        request.setResponseClass(VIPChargeReturnModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMsg) {
                if (!usedCache && callback != null) {
                    Logger.log("sloth,  getAccountInfo 网络数据:    model: " + null);
                    callback.onBalanceResult(false, null);
                }
            }

            @Override
            public void requestFinished(ApiRequest request) {
                // The response is decoded with decryptModel; a null model is reported as failure,
                // the same as a request error.
                VIPChargeReturnModel model = (VIPChargeReturnModel) request.decryptModel(AppConfig.baseKeyTwo);
                if (model != null) {
                    model.setValueTime(System.currentTimeMillis());
                    cachedBalance = model;
                    if (!usedCache && callback != null) {
                        Logger.log("sloth,  getAccountInfo 网络数据:    model: " + cachedBalance);
                        callback.onBalanceResult(true, cachedBalance);
                    }
                } else {
                    if (!usedCache && callback != null) {
                        Logger.log("sloth,  getAccountInfo 网络数据:    model: " + null);
                        callback.onBalanceResult(false, null);
                    }
                }
            }
        }).execute();
    }

    /**
     * With wallChecking off, every user may charge. Otherwise access is granted by hasVipState,
     * hasVipSynchState, isOldAccount, isSpecialUserType, an anchor type above 0, or a known
     * recharge record; an unknown status (-1) counts as no record.
     */
    public static boolean canUseCharge() {
        if (!ScreenWallChargeManager.wallChecking) {
            return true;
        } else if (SessionManager.getInstance().hasVipState()) {
            return true;
        } else if (SessionManager.getInstance().hasVipSynchState()) {
            return true;
        } else if (SessionManager.getInstance().isOldAccount()) {
            return true;
        } else if (SessionManager.getInstance().isSpecialUserType()) {
            return true;
        } else if (SessionManager.getInstance().getAnchorType() > 0) {
            return true;
        } else if (rechargeRecordStatus >= 1) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean hasVipAccess() {
        if (SessionManager.getInstance().isVip()) {
            return true;
        } else if (SessionManager.getInstance().isVipSynchEnabled()) {
            return true;
        } else if (SessionManager.getInstance().isSpecialUserType()) {
            return true;
        } else if (SessionManager.getInstance().getAnchorType() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Runs only while the status is unknown: a stored database value of 1 or more sets the status
     * to 1 with no request; otherwise the balance API decides.
     */
    public static void loadRechargeRecordStatus() {
        try {
            if (rechargeRecordStatus < 0) {
                int localRes = ImDbOpera.getInstance().getIntegerSetting(
                        "recharge_record_res", -1);
                if (localRes >= 1) {
                    Logger.log("sloth, 从本地数据库获取charge record status res: " + 1);
                    rechargeRecordStatus = 1;
                } else {
                    fetchAccountInfo(false, new BalanceCallback() {
                        @Override
                        public void onBalanceResult(boolean success, VIPChargeReturnModel model) {
                            if (!success || model == null) {
                                // On failure the status stays -1, so the next call tries again.
                                return;
                            }
                            try {
                                Logger.log("sloth, 从网络实时获取charge record status res: " + model.getChargeSum());
                                if (model.getChargeSum() >= 1) {
                                    // Only a positive result is persisted; 0 is kept in memory
                                    // only, so a later refresh can query again.
                                    ImDbOpera.getInstance().updateIntegerSetting(
                                            "recharge_record_res", 1);
                                    rechargeRecordStatus = 1;
                                } else {
                                    rechargeRecordStatus = 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void refreshRechargeRecordStatus() {
        // A status of 1 is final; 0 or -1 is reset to unknown and reloaded.
        if (rechargeRecordStatus == 1) {
            return;
        }
        rechargeRecordStatus = -1;
        loadRechargeRecordStatus();
    }

    public static void setCachedBalance(VIPChargeReturnModel balance) {
        // A null balance throws NullPointerException here.
        balance.setValueTime(System.currentTimeMillis());
        cachedBalance = balance;
    }
}
