/*
 * Static helpers that build and show the app's dialogs. Each call creates a new dialog, sets its
 * title, message and buttons, and shows it, and nothing is kept between calls. Most wrap
 * MessageDialog3: the positive button goes to the caller's listener and a negative button only
 * dismisses. Some helpers pass construction to BitmapUtil.runOnWorker as a Runnable, and a few
 * thin methods only forward to them. Several read shared static state (AppConfig costs,
 * ScreenWallChargeManager flags, VipBalanceManager.rechargeRecordStatus, SessionManager) to pick
 * their text, some buttons open charge or VIP pages, and the last two methods report the user's
 * choice through AgreeCallback.
 */
package app.util2;

import app.dialog.CaptchaDialog;
import app.dialog.ImageToggleDialog;
import app.dialog.InputDialog;
import app.dialog.MessageDialog3;
import app.dialog.ScreenShareGuideDialog;
import app.dialog.SwitchableInputDialog;
import app.dialog.ThreeButtonDialog;
import app.dialog.TutorialSelectDialog;
import app.screenshare.ScreenWallChargeManager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.base.AppConfig;
import com.fenvirel.charge.ChargeSaleActivity;
import com.fenvirel.dialog.StringListSelectDialog;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * Declared abstract and holding only static members, so callers use its methods directly and the
 * class itself cannot be instantiated.
 */
public abstract class DialogUtils {

    /**
     * Two-way result used by showAgreementDialog and showCinemaDlnaDialog. Both callers check for
     * null before calling, so passing null means the buttons only dismiss and no result is
     * reported.
     */
    public interface AgreeCallback {
        void onAgree();
        void onDisAgree();
    }

    /**
     * Delegates with an empty message, so it takes that method's disabled outside-touch closing
     * and its dismiss-only negative button.
     */
    public static void showSimpleDialog(Context context, String title, DialogInterface.OnClickListener listener) {
        showMessageWithTitleDialog(context, title, "", listener);
    }

    /**
     * The title is the only text because the message area is hidden. The positive button only
     * forwards to listener and this code never dismisses on that path, while the negative button
     * dismisses explicitly.
     */
    public static void showTitleDialog(Context context, int titleId,
                                       DialogInterface.OnClickListener listener) {
        final MessageDialog3 dialog = new MessageDialog3(context);
        dialog.setTitle(titleId);
        dialog.setMessageGone(true);
        dialog.setPositiveButton(R.string.ae, listener);
        // The dialog variable is final so the anonymous listener can capture it and dismiss the
        // same instance it belongs to.
        dialog.setNegativeButton(R.string.t0,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface,int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same layout as the overload above, but withCancel decides whether a negative button exists
     * at all.
     */
    public static void showTitleDialog(Context context, int titleId,
                                       DialogInterface.OnClickListener listener,boolean withCancel) {
        final MessageDialog3 dialog = new MessageDialog3(context);
        dialog.setTitle(titleId);
        dialog.setMessageGone(true);
        dialog.setPositiveButton(R.string.ae, listener);
        // With withCancel false no negative button is set, so the dialog offers only the positive
        // button bound to listener.
        if(withCancel)
            dialog.setNegativeButton(R.string.t0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface,int which) {
                    dialog.dismiss();
                }
            });
        dialog.show();
    }

    /**
     * 显示标题＋消息的对话框
     *
     * @param context
     * @param title
     * @param message
     * @param listener
     */
    public static void showMessageWithTitleDialog(Context context, String title, String message,
                                                  final DialogInterface.OnClickListener listener) {
        final MessageDialog3 dialog = new MessageDialog3(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Outside taps do not close this dialog, so the user has to answer through one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveButton(R.string.ae, listener);
        dialog.setNegativeButton(R.string.t0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showTextDialog(Context context, String title,String text, final DialogInterface.OnClickListener listener) {
        // Same button layout as showInputDialog, but built on SwitchableInputDialog and prefilled
        // with text. How the entered value reaches listener depends on that dialog class.
        final SwitchableInputDialog dialog = new SwitchableInputDialog(context);
        dialog.setTitle(title);
        dialog.setInputText(text);
        dialog.setPositiveButton(R.string.ae, listener);
        dialog.setNegativeButton(R.string.t0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Focus is requested only after show(), once the dialog's window is on screen. The same
        // order is kept in showCheckDialog and showInputDialog.
        dialog.focusInput();
    }

    public static void showCheckDialog(Context context, int titleId, boolean isPassword,final DialogInterface.OnClickListener listener) {
        // Unlike showInputDialog, no starting text is set, and the password input type is applied
        // before the title and buttons only when isPassword is true.
        final InputDialog dialog = new InputDialog(context);
        if(isPassword)
            dialog.setPasswordInputType();
        dialog.setTitle(titleId);
        dialog.setPositiveButton(R.string.ae, listener);
        dialog.setNegativeButton(R.string.t0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.focusInput();
    }

    public static void showInputDialog(Context context, String title,String text, final DialogInterface.OnClickListener listener) {
        // Prefills the input with text so the user edits an existing value instead of typing from
        // scratch.
        final InputDialog dialog = new InputDialog(context);
        dialog.setTitle(title);
        dialog.setInputText(text);
        dialog.setPositiveButton(R.string.ae, listener);
        dialog.setNegativeButton(R.string.t0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.focusInput();
    }

    public static void showDeleteDialog(Context context, final DialogInterface.OnClickListener listener) {
        // A confirmation with a single positive button whose title, message and label all come
        // from resources. Outside taps are disabled, so pressing that button is the only close
        // path this code sets up.
        final MessageDialog3 dialog = new MessageDialog3(context);
        dialog.setTitle(R.string.o);
        dialog.setMessage(R.string.m);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveButton(R.string.n,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int whichButton) {
                        // Dismissing before the callback means the dialog is already gone when
                        // listener runs, even if the listener opens another screen. Because
                        // listener may be null, the button can also just close the dialog.
                        dialog.dismiss();
                        if (listener != null)
                            listener.onClick(dialogInterface,whichButton);
                    }
                });
        dialog.show();
    }

    public static void showOptionDialog(Context context, String title,String msg,boolean checked,int id,
                                        final DialogInterface.OnClickListener listener,
                                        final DialogInterface.OnClickListener listener2) {
        // ImageToggleDialog starts from the given checked state and id. Both buttons go straight
        // to the caller's listeners and neither dismisses here, so closing and reading the toggle
        // are left to those listeners.
        ImageToggleDialog dlg=new ImageToggleDialog(context, checked,id);
        dlg.setTitle(title);
        dlg.setMessage(msg);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setPositiveButton(R.string.ae, listener);
        dlg.setNegativeButton(R.string.t0, listener2);
        dlg.show();
    }


    public static void showMessageDialog(Context context, int titleId, int messageId,
                                         final DialogInterface.OnClickListener listener) {
        // Resource-id version of the title plus message prompt: the caller's listener on positive,
        // a dismiss-only negative, and outside taps disabled.
        final MessageDialog3 dialog = new MessageDialog3(context);
        dialog.setTitle(titleId);
        dialog.setMessage(messageId);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveButton(R.string.ae, listener);
        dialog.setNegativeButton(R.string.t0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示标题对话框
     *
     * @param context
     * @param titleId
     * @param listener
     */

    public static void showMessageWithTitleDialog(Context context, int titleId,
                                                  final DialogInterface.OnClickListener listener) {
        // Unlike the String overload above, this one sets no message and leaves outside-touch
        // closing at the dialog's default.
        final MessageDialog3 dialog = new MessageDialog3(context);
        dialog.setTitle(titleId);
        dialog.setPositiveButton(R.string.ae, listener);
        dialog.setNegativeButton(R.string.t0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    public static void showTextTwoButtonDialog(Context context, String title, String text, final DialogInterface.OnClickListener listenerOk, final DialogInterface.OnClickListener listenerNo) {
        // Both buttons call the caller's listeners and nothing here dismisses. Outside-touch
        // closing is left at its default, unlike showTwoButtonMessageDialog.
        final MessageDialog3 dialog = new MessageDialog3(context);
        dialog.setTitle(title);
        dialog.setMessage(text);
        dialog.setPositiveButton(R.string.ae, listenerOk);
        dialog.setNegativeButton(R.string.t0, listenerNo);
        dialog.show();
    }

    public static void showNonCancelableDialog(Context context, int titleId, final DialogInterface.OnClickListener listener, boolean needCancel) {
        // Only outside taps are disabled here. Passing false for needCancel leaves a single
        // positive button bound to listener.
        final MessageDialog3 dialog = new MessageDialog3(context);
        dialog.setTitle(titleId);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveButton(R.string.ae, listener);
        if (needCancel)
            dialog.setNegativeButton(R.string.t0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                }
            });
        dialog.show();
    }

    /**
     * 显示普通2按钮对话框
     *
     * @param context
     * @param listenerOk
     * @param listenerNo
     */
    public static void showTwoButtonDialog(Context context, int titleId, final DialogInterface.OnClickListener listenerOk, final DialogInterface.OnClickListener listenerNo) {
        // Title-only version with both buttons routed to the caller. It neither hides the message
        // area nor changes outside-touch closing.
        final MessageDialog3 dialog = new MessageDialog3(context);
        dialog.setTitle(titleId);
        dialog.setPositiveButton(R.string.ae, listenerOk);
        dialog.setNegativeButton(R.string.t0, listenerNo);
        dialog.show();
    }

    /**
     * 显示标题＋消息的2按钮对话框
     *
     * @param context
     * @param title
     * @param message
     * @param listenerOk
     * @param listenerNo
     */
    public static void showTwoButtonMessageDialog(Context context, String title, String message, final DialogInterface.OnClickListener listenerOk, final DialogInterface.OnClickListener listenerNo) {
        // Same as showTextTwoButtonDialog, except that outside taps are disabled, so one of the
        // two listeners must handle the close.
        final MessageDialog3 dialog = new MessageDialog3(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveButton(R.string.ae, listenerOk);
        dialog.setNegativeButton(R.string.t0, listenerNo);
        dialog.show();
    }

    public static void showCustomButtonDialog(Context context, String title, String message,String buttonText, final DialogInterface.OnClickListener listenerOk) {
        // The positive label comes from the buttonText string instead of a resource id, while the
        // negative button still only dismisses.
        final MessageDialog3 dialog = new MessageDialog3(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveButton(buttonText,listenerOk);

        dialog.setNegativeButton(R.string.t0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showThreeButtonDialog(Context context, String title, String message, final DialogInterface.OnClickListener listenerOk, final DialogInterface.OnClickListener listenerCenter, final DialogInterface.OnClickListener listenerNo) {
        // Each of the three buttons goes to its own listener and none of them dismisses here.
        // Outside taps are disabled, so one of those listeners has to close the dialog.
        final ThreeButtonDialog dialog = new ThreeButtonDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setPositiveButton(R.string.fe, listenerOk);
        dialog.setNeutralButton(R.string.ee, listenerCenter);
        dialog.setNegativeButton(R.string.t0, listenerNo);
        dialog.show();
    }

    public static void showTitleOkDialog(Context context, int stringId) {
        // A single notice: its one button only dismisses, outside taps also close it, and nothing
        // is reported to the caller.
        final MessageDialog3 dialog = new MessageDialog3(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessageGone(true);
        dialog.setTitle(stringId);
        dialog.setPositiveButton(R.string.ae, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showStringOkDialog(Context context, String text) {
        // Same as showTitleOkDialog, but the title text is passed as a String.
        final MessageDialog3 dialog = new MessageDialog3(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessageGone(true);
        dialog.setTitle(text);
        dialog.setPositiveButton(R.string.ae, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showTitleMessageDialog(Context context, String title, String text) {
        // A single dismiss-only button, outside taps close it, and the caller gets no callback.
        final MessageDialog3 dialog = new MessageDialog3(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessageGone(true);
        dialog.setTitle(title);
        dialog.setMessage(text);
        dialog.setPositiveButton(R.string.ae, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showChargeDialog(final Context context) {
        // Building and showing happen inside the Runnable given to BitmapUtil.runOnWorker, so the
        // dialog appears whenever that runnable runs, not during this call.
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                final MessageDialog3 dialog = new MessageDialog3(context);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setMessageGone(true);
                dialog.setTitle(R.string.ql);
                dialog.setMessage(context.getString(R.string.lm));
                dialog.setPositiveButton(R.string.Y0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        // The same context builds the dialog and starts ChargeSaleActivity, so it
                        // has to be able to start an activity. This button does not dismiss the
                        // dialog first.
                        context.startActivity(new Intent(context, ChargeSaleActivity.class));
                    }
                });
                dialog.show();
            }
        });
    }

    public static void showChargeTipDialog(final Context context) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                final MessageDialog3 dialog = new MessageDialog3(context);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setMessageGone(true);
                dialog.setTitle(R.string.ql);
                // Picks R.string.lm when the session is a legacy user or
                // ScreenWallChargeManager.enabled is false, and R.string.rm otherwise. For
                // example, a non-legacy user with enabled true sees rm, and any legacy user sees
                // lm whatever the flag says.
                dialog.setMessage(context.getString(SessionManager.getInstance().isLegacyUser()||!ScreenWallChargeManager.enabled? R.string.lm: R.string.rm));
                dialog.setPositiveButton(R.string.Y0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        context.startActivity(new Intent(context, ChargeSaleActivity.class));
                    }
                });
                dialog.show();
            }
        });
    }

    public static void showLevelCostDialog(final Context context, final DialogInterface.OnClickListener listener) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                final MessageDialog3 dialog = new MessageDialog3(context);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setMessageGone(true);
                dialog.setTitle(R.string.ql);
                // Dividing by 1.0 forces a double, Math.ceil rounds it up, and the int cast
                // removes the decimal point before concatenation. A fractional levelCost of 2.3
                // shows as 3, and a whole value of 5 stays 5.
                dialog.setMessage(context.getString(R.string.Rm)+(int)Math.ceil(AppConfig.levelCost/1.0)+context.getString(R.string.cn));
                dialog.setPositiveButton(R.string.ae, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        // Dismisses before forwarding, as in showDeleteDialog, and a null listener
                        // just closes the dialog.
                        dialog.dismiss();
                        if(listener!=null)
                            listener.onClick(dialogInterface,whichButton);
                    }
                });
                dialog.show();
            }
        });
    }


    public static void showCoinCostDialog(final Context context, final DialogInterface.OnClickListener listener) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                final MessageDialog3 dialog = new MessageDialog3(context);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setMessageGone(true);
                dialog.setTitle(R.string.ql);
                // Same rounding as the level-cost text, applied to AppConfig.coinCost: a
                // fractional 1.2 becomes 2, and a whole value stays the same.
                dialog.setMessage(context.getString(R.string.Hm)+(int)Math.ceil(AppConfig.coinCost/1.0)+context.getString(R.string.cn));
                dialog.setPositiveButton(R.string.ae, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        dialog.dismiss();
                        if(listener!=null)
                            listener.onClick(dialogInterface,whichButton);
                    }
                });
                dialog.show();
            }
        });
    }

    // The sync gates (RoomChatAdapter link type 5 runs the same chain): account, friendship, sync
    // with this friend.
    public static void showVerifyDialog(Context context, DialogInterface.OnClickListener listener) {
        // Forwards to showCoinCostDialog, so this prompt shows the coin-cost message and runs
        // listener after dismissing.
        showCoinCostDialog(context, listener);
    }

    public static void showNotFriendDialog(Context context, DialogInterface.OnClickListener listener) {
        // Forwards to showNoticeDialog, which shows the fixed R.string.xm message.
        showNoticeDialog(context, listener);
    }

    public static void showCannotSynchDialog(Context context, DialogInterface.OnClickListener listener) {
        // Forwards to showLevelCostDialog, so the text includes the rounded-up
        // AppConfig.levelCost.
        showLevelCostDialog(context, listener);
    }

    public static void showNoticeDialog(final Context context, final DialogInterface.OnClickListener listener) {
        // Same deferred pattern as the cost dialogs, but the message is the fixed resource
        // R.string.xm and no value is computed.
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                final MessageDialog3 dialog = new MessageDialog3(context);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setMessageGone(true);
                dialog.setTitle(R.string.ql);
                dialog.setMessage(R.string.xm);
                dialog.setPositiveButton(R.string.ae, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        dialog.dismiss();
                        if(listener!=null)
                            listener.onClick(dialogInterface,whichButton);
                    }
                });
                dialog.show();
            }
        });
    }

    public static void showExitPromptDialog(final Context context) {
        // Built and shown at once, without runOnWorker. It has no negative button, the positive
        // button opens the VIP page through ActivityNavigator without dismissing, and outside taps
        // close it.
        final MessageDialog3 dialog = new MessageDialog3(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessageGone(true);
        dialog.setTitle(R.string.mm);
        dialog.setPositiveButton(R.string.a1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int whichButton) {
                ActivityNavigator.openVipFlutterFromContext(context);
            }
        });
        dialog.show();
    }

    public static void showTrialDialog(final Context context) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                // nextInt() can return negatives, and for them r % 2 gives 0 for even and -1 for
                // odd. The even test below therefore still splits values by parity across the
                // whole int range.
                int r=new Random().nextInt();
                String text;
                // If rechargeRecordStatus is 1 or more, debugMode chooses qm, and otherwise nm.
                // Below 1, debugMode picks at random between qm and pm formatted with maxRetry,
                // and without debugMode it is always the formatted pm. For example, status 0,
                // debugMode false and maxRetry 3 give pm formatted with 3.
                if(VipBalanceManager.rechargeRecordStatus>=1)
                    text = ScreenWallChargeManager.debugMode?context.getString(R.string.qm):context.getString(R.string.nm);
                else
                    text = ScreenWallChargeManager.debugMode ? (r % 2 == 0 ? context.getString(R.string.qm) : String.format(context.getString(R.string.pm), ScreenWallChargeManager.maxRetry)) : String.format(context.getString(R.string.pm), ScreenWallChargeManager.maxRetry);
                final MessageDialog3 dialog = new MessageDialog3(context);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setMessageGone(true);
                dialog.setTitle(R.string.ql);
                dialog.setMessage(text);
                dialog.setPositiveButton(R.string.a1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        // Like showExitPromptDialog, the button opens the VIP page without
                        // dismissing, so the dialog stays behind the new page until outside taps
                        // or other code close it.
                        ActivityNavigator.openVipFlutterFromContext(context);
                    }
                });
                dialog.show();
            }
        });
    }

    public static void showChargeDialogFromPage(final Activity activity, String message) {
        // The caller's message becomes the title and R.string.X0 the body. An Activity is needed
        // because ActivityNavigator.openChargeSale is called with it.
        final MessageDialog3 dialog = new MessageDialog3(activity);
        dialog.setTitle(message);
        dialog.setMessage(R.string.X0);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setPositiveButton(R.string.Y0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The analytics event is recorded before navigation, so it is logged even if
                // opening the page fails afterwards.
                AnalyticsUtils.trackEvent("charge_page_from_dialog");
                ActivityNavigator.openChargeSale(activity);
            }
        });
        dialog.setNegativeButton(R.string.t0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showVipDialogFromPage(final Activity activity, String message) {
        // Mirror of showChargeDialogFromPage for the VIP page: R.string.Z0 as the body, and its
        // own event name logged before ActivityNavigator.openVipFlutter.
        final MessageDialog3 dialog = new MessageDialog3(activity);
        dialog.setTitle(message);
        dialog.setMessage(R.string.Z0);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setPositiveButton(R.string.a1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AnalyticsUtils.trackEvent("vip_buy_page_from_dialog");
                ActivityNavigator.openVipFlutter(activity);
            }
        });
        dialog.setNegativeButton(R.string.t0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showListDialog(Context context, String title, ArrayList<String> contents, StringListSelectDialog.ItemSelectListener clickListener) {
        // Selection handling belongs to clickListener. This method only allows outside taps to
        // close the list and shows it.
        StringListSelectDialog dialog = new StringListSelectDialog(context, title, contents, clickListener);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public static void showItemDialog(final Context context, final CaptchaDialog.CaptchaCallback callback) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                // A CaptchaDialog is built inside runOnWorker, and the callback is attached before
                // show() so it is in place before the user can interact.
                final CaptchaDialog tutorialDialog =new CaptchaDialog(context);
                tutorialDialog.setCanceledOnTouchOutside(true);
                tutorialDialog.setCallback(callback);
                tutorialDialog.show();
            }
        });
    }

    public static void showAgreementDialog(Context context, final AgreeCallback callback) {
        final ScreenShareGuideDialog dlg = new ScreenShareGuideDialog(context);
        // Both outside taps and general cancelling are disabled, so the positive listener below is
        // the only close path this code provides.
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 状态2为不同意，状态3为同意
                int state = ((ScreenShareGuideDialog) dialog).getValidationState();
                // Any validation state other than 2 or 3 leaves the dialog open and calls nothing.
                // Since cancelling is disabled, the user stays on this dialog until one of those
                // two states is reached.
                if(state==2) {
                    dialog.dismiss();
                    if(callback!=null)callback.onDisAgree();
                }
                else if(state==3) {
                    dialog.dismiss();
                    if(callback!=null)callback.onAgree();
                }
            }
        });
        dlg.show();
    }

    public static void showCinemaDlnaDialog(final Context context, final int timestamp, final AgreeCallback callback) {
        // The event is tracked on entry, before any of the dialog is built. The title is
        // R.string.Cl formatted with timestamp.
        AnalyticsUtils.trackEvent("cinema_dlna_click_course");
        final TutorialSelectDialog tutorialDialog =new TutorialSelectDialog(context);
        tutorialDialog.setTitle(String.format(context.getString(R.string.Cl),timestamp));
        ArrayList<String> contents=new ArrayList<String>();
        contents.add(context.getString(R.string.Dl));
        contents.add(context.getString(R.string.El));
        contents.add(context.getString(R.string.Fl));
        contents.add(context.getString(R.string.Gl));
        contents.add(context.getString(R.string.Hl));
        contents.add(context.getString(R.string.Il));
        // The six resource strings are passed in this order together with the value 1.
        tutorialDialog.setTutorialsSelected(contents,1);

        // The close button is hidden and cancelling is disabled, so the dialog can close only
        // through the first button (onAgree) or the third (onDisAgree).
        tutorialDialog.hideCloseButton();
        tutorialDialog.setCanceledOnTouchOutside(false);
        tutorialDialog.setCancelable(false);
        tutorialDialog.setFirstButtonText(R.string.c6);
        final TextView t = tutorialDialog.getFirstButton();
        final TextView tt = tutorialDialog.getThirdButton();
        // Both buttons get the same fixed width of 136 dp, converted to pixels by
        // BitmapUtil.dpToPx so it holds across screen densities.
        tt.setWidth(BitmapUtil.dpToPx(136));
        t.setWidth(BitmapUtil.dpToPx(136));
        t.setBackgroundResource(R.drawable.h2);
        // The first button starts unclickable with the h2 background, and only the timer's
        // onFinish enables it.
        t.setClickable(false);
        // 8秒倒计时结束后确认按钮才可点击
        CountDownTimer timer=new CountDownTimer(8000,1000){

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the ae label with the remaining whole seconds, using integer division of
                // the countdown. For example, 7400 ms left shows 7, and 2999 ms shows 2.
                t.setText(context.getString(R.string.ae)+"("+((int) (millisUntilFinished/1000))+")");
            }

            @Override
            public void onFinish() {
                // At the end of the countdown the plain label returns, both buttons become
                // clickable, and the first button switches to the i2 background.
                t.setText(R.string.ae);
                t.setClickable(true);
                tt.setClickable(true);
                t.setBackgroundResource(R.drawable.i2);
            }
        };
        // The timer starts before show(), so the countdown is already running as the dialog
        // appears. Nothing here cancels it if the dialog closes early.
        timer.start();
        tutorialDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses first, then reports acceptance through onAgree when a callback was
                // given.
                dialog.dismiss();
                if(callback!=null)callback.onAgree();
            }
        });
        tutorialDialog.setThirdButtonText(R.string.fl);
        // The third button reports refusal through onDisAgree after dismissing, and is the
        // counterpart to the first button's onAgree.
        tutorialDialog.setThirdListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(callback!=null)callback.onDisAgree();
            }
        });
        tutorialDialog.show();
    }
}
