/*
 * Base for screens that open a settings menu as a custom dialog, showing a margin summary fetched
 * by polling and an advert banner loaded from a configured URL. onMenuPressed builds and shows the
 * dialog, then starts position polling, the banner load and the base refresh. Static showPending
 * records that the menu should be reopened: navigateTo sets isClicked so the dismiss caused by
 * finishing keeps showPending true, and the next SettingMenuActivity to resume reopens the menu.
 * onPause remembers the current class in previousActivityClass for restartMenu and stops polling;
 * onStop, onDestroy and finish dismiss the dialog through onBackHandled.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.alert.AppUtil;
import app.alert.DebugLog;
import app.alert.DialogManager;
import app.alert.ErrorInfo;
import app.beldanor.OrderDisplayHelper;
import app.quote.AppUtils;
import app.quote.QuoteListener;
import app.quote.QuotePoller;
import app.trade.request.ImageLoadTask;
import app.trade.request.InputInfoRequest;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.http.ClientConfigLoader;
import hk.com.vallania.fx.clicktrade.http.ImageLoadParam;

/**
 * メインメニュー
 */
public class SettingMenuActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener {

	/**
	 * プログラム識別
	 */
	private static final String TAG7 = SettingMenuActivity.class.getName();

    /**
     * ダイアログ
     */
    private AlertDialog dialog;

    /**
     * クリック済みのフラグ
     */
    private boolean isClicked = false;

    /**
     * 別の画面に遷移した場合に表示するためのフラグ
     */
    private static boolean showPending = false;

    /**
     * 遷移元の画面
     */
    private static Class<? extends SettingMenuActivity> previousActivityClass;

    /**
     * 広告画像のビットマップ
     */
    private Bitmap adBitmap;

    /**
     * ポジション情報
     */
    private InputInfoRequest position;

    // =============================================== Public interface

    public static boolean isShowPending() {
        // Static, so it carries across screen changes; onResume reads it to reopen the menu.
        return showPending;
    }

    public static void setShowPending(boolean flag) {
        showPending = flag;
    }

    /**
     * メニューの表示待ちかどうか
     */
    @Override
    public boolean isDialogShowing() {
        // Reports the pending flag, not the dialog's own state, so the menu counts as showing
        // while a screen change is in progress.
        return isShowPending();
    }

    /**
     * 直前の画面を起動し直してメニューを再表示します
     */
    public static void restartMenu(Activity activity) {
        // The flag is set before relaunching, so the new instance's onResume calls onMenuPressed;
        // previousActivityClass must already have been recorded by an earlier onPause.
        showPending = true;
        activity.finish();
        activity.startActivity(new Intent(activity, previousActivityClass));
    }

    // =============================================== Initialization

    /**
     * 広告画像を読み込み、表示中のダイアログに反映する
     */
    private void loadBannerImage() {
        // An empty configured URL means no banner, and the default image set in updateAdView
        // stays.
        String imageUrl = ClientConfigLoader.getLocalizedValue("KEY_URL_BANNERIMAGEURL");
        if ("".equals(imageUrl)) {
            return;
        }

        ImageLoadParam imageLoadParam = new ImageLoadParam();
        imageLoadParam.setUri(imageUrl);

        new ImageLoadTask() {
            @Override
            protected void onPostExecute(ImageLoadParam result) {
                DebugLog.logVerbose(TAG7, "======== ImageLoadTask#onPostExecute ========" + result);

                super.onPostExecute(result);

                // レスポンスの結果を判定
                if ("0".equals(result.getHost())) {
                    adBitmap = result.getBitmap();

                    // ダイアログ表示中なら広告画像を更新
                    if (dialog == null) {
                        return;
                    }

                    updateAdView(dialog.findViewById(R.id.layout_root));
                }
            }
        }.execute(new ImageLoadParam[]{imageLoadParam});
    }

    // =============================================== Activity data initializing

    /**
     * マージンステータスは警告状態かどうか
     */
    private boolean isAlertStatus(InputInfoRequest position) {
        // Only a deposit status of exactly "2" counts as an alert; any other value, null included,
        // is treated as normal.
        return "2".equals(position.getDepositStatus());
    }

    /**
     * 金額をフォーマットして表示（マイナスは赤）
     */
    private void setAmount(TextView text, String amount) {
        // Unparsable text counts as 0.0 and so is drawn black; for example "-1500" parses below
        // zero and is drawn red.
        double dvalue = AppUtils.parseDouble(amount, 0.0);
        text.setText(AppUtil.addThousandsSeparators(amount) + getString(R.string.common_text_hkd));
        text.setTextColor(dvalue < 0.0 ? Color.RED : Color.BLACK);
    }

    // =============================================== Standard Android UI event dispatching

    /**
     * 広告 View をアップデート
     */
    private void updateAdView(View root) {
        ImageView imgAd = (ImageView) root.findViewById(R.id.btn_ad);
        // Before the banner has loaded, or when the load did not succeed, the bundled default
        // advert image is shown.
        if (adBitmap != null) {
            // 読み込み済みのビットマップを使う
            imgAd.setImageBitmap(adBitmap);
        } else {
            // デフォルトの画像
            imgAd.setImageResource(R.drawable.main_036_bnr_ad);
        }
    }

    /**
     * サマリ View をアップデート
     */
    private void updateSummaryView(View root) {
        TextView summaryPower = (TextView) root.findViewById(R.id.text_yoryoku);
        TextView summaryProfit = (TextView) root.findViewById(R.id.text_soneki);
        TextView summaryDepositUpkeep = (TextView) root.findViewById(R.id.text_ijiritsu);
        TextView summaryStatus = (TextView) root.findViewById(R.id.text_status);
        LinearLayout sectionLayout = (LinearLayout) root.findViewById(R.id.layout_bg);

        // Before the first poll result arrives, or when not logged in, dashes and the plain
        // background are shown.
        if (position == null) {
            // ポジション情報が未取得の場合
            summaryPower.setText("-");
            summaryProfit.setText("-");
            summaryDepositUpkeep.setText("-");
            summaryStatus.setText("");
            sectionLayout.setBackgroundResource(R.drawable.main_036_table_white_others_3);
            return;
        }

        setAmount(summaryPower, position.getYoryoku());
        setAmount(summaryProfit, position.getTategyokuEstimateProfitAndLoss());

        summaryDepositUpkeep.setText(CapacityConfirmActivity.formatYensign(this, position.getDepositUpkeep()));

        // ステータス
        String status = position.getDepositStatus();
        summaryStatus.setText(OrderDisplayHelper.getMarginStatus(this, status));

        // Text colour and background are set in both branches, so a view that was red earlier
        // returns to black when the status clears.
        boolean isMarginAlert = isAlertStatus(position);
        if (isMarginAlert) {
            summaryStatus.setTextColor(Color.RED);
            sectionLayout.setBackgroundResource(R.drawable.main_036_table_pink_3);
        } else {
            summaryStatus.setTextColor(Color.BLACK);
            sectionLayout.setBackgroundResource(R.drawable.main_036_table_white_others_3);
        }
    }

    // =============================================== Activity lifecycle

    /**
     * ダイアログを表示する。表示に失敗した場合は false を返す。
     */
    private static boolean showDialogSafely(AlertDialog dialog) {
        // Any exception from show is caught and reported as false instead of being thrown to the
        // caller.
        try {
            dialog.show();
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * ダイアログ表示
     */
    @Override
    public void onMenuPressed() {
        // The dialog is built only once while it stays open; a repeated menu press skips building
        // but still restarts the loads below.
        if (dialog == null) {
            View customDialogLayout = LayoutInflater.from(this).inflate(R.layout.setting_menu_custom_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(customDialogLayout);
            builder.setTitle(null);
            dialog = builder.create();
            dialog.setOnDismissListener(this);
            // When show fails, the field is cleared so the next press tries to build the dialog
            // again.
            if (!showDialogSafely(dialog)) {
                dialog = null;
                return;
            }

            // Views are looked up after show, since the dialog's content exists only once it has
            // been shown.
            View root = dialog.findViewById(R.id.layout_root);

            // 表示内容を初期化
            updateSummaryView(root);
            updateAdView(root);

            dialog.setOnKeyListener(this);

            // ログイン中は基本設定ボタンを無効にする
            Button basicButton = (Button) root.findViewById(R.id.btn_basic);
            // While logged in, the basic-setting button is disabled.
            basicButton.setEnabled(!ForexAndroidApplication.getInstance().isLoggedIn());

            // レイアウトのサイズをセットアップ
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCanceledOnTouchOutside(false);
        }

        // These steps also run when the dialog already existed, so polling and the banner load
        // restart on every press; loadPosition cancels any earlier poller first.
        showPending = true;
        loadPosition();
        loadBannerImage();
        startRefresh();
        onMenuShown();
    }

    /** Called when the menu opens; a screen may react to it. */
    protected void onMenuShown() {
    }

    /** Called when the menu closes without a navigation. */
    protected void onMenuHidden() {
    }

    @Override
    public void finish() {
        // Finishing also dismisses the dialog, which in turn fires onDismiss.
        super.finish();
        onBackHandled();
    }

    @Override
    public void onBackHandled() {
        if (dialog == null) {
            return;
        }
        // Clearing the field after dismiss lets onMenuPressed build a new dialog; onDismiss clears
        // it as well.
        dialog.dismiss();
        dialog = null;
    }

    /**
     * クリックイベントのハンドラ
     */
    @Override
    public void onClick(View v) {
        Class<?> screen = null;
        switch (v.getId()) {
        case R.id.btn_basic:
            // 基本設定>>
            screen = BasicSettingActivity.class;
            break;
        case R.id.btn_alert_setting:
            // アラート設定>>
            screen = AlertSettingActivity.class;
            break;
        case R.id.btn_update_setting:
            // 更新設定>>
            screen = UpdateSettingActivity.class;
            break;
        case R.id.btn_swap_syoukokin:
            // スワップ・証拠金
            screen = SwapSyoukokinActivity.class;
            break;
        case R.id.btn_capacity_confirm:
            // 余力確認
            screen = CapacityConfirmActivity.class;
            break;
        case R.id.btn_help:
            // ヘルプセンター>>
            screen = HelpActivity.class;
            break;
        case R.id.btn_information:
            // 情報センター>>
            screen = InformationActivity.class;
            break;
        case R.id.btn_ad:
            // 広告
            AppUtils.openResolvedUrl(this, "KEY_URL_BANNERIMAGELINKTEXTURL");
            break;
        case R.id.btn_login:
            // The same button logs in or out depending on whether a session exists.
            if (ForexAndroidApplication.getInstance().getSession() == null) {
                // ログイン
                screen = LoginActivity.class;
            } else {
                // ログアウト
                screen = LogoutActivity.class;
            }
            break;
        case R.id.btn_close:
            // 閉じる
            onBackHandled();
            break;
        }
        if (screen != null) {
            navigateTo(screen);
        }
    }

    /**
     * Activity ダイアログを Dismiss
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        onBackHandled();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dismiss caused by navigateTo keeps showPending set so the next screen reopens the
        // menu; any other dismiss ends the menu and resets the refresh.
        if (!isClicked) {
            showPending = false;
            onMenuHidden();
            resetRefresh();
        }
        // The flag is cleared for the next dismiss, and the field is nulled here too because the
        // dialog may close without onBackHandled, for example through its own key handling.
        isClicked = false;
        this.dialog = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The class is recorded on each pause so restartMenu can relaunch this same screen later.
        previousActivityClass = getClass();
        // Polling stops while the screen is not in front and restarts through onMenuPressed when
        // the menu reopens.
        cancelLoad();
        ForexAndroidApplication.getInstance().setMainActivityClass(getClass());
    }

    @Override
    protected void onResume() {
        super.onResume();

        DebugLog.logVerbose(TAG7, "onResume:" + showPending);
        // The menu reopens automatically after a navigation from it or after restartMenu.
        if (showPending) {
            onMenuPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        onBackHandled();
    }

    private void navigateTo(Class<?> screen) {
        // Set before finish so that the dismiss finish causes keeps showPending set.
        isClicked = true;
        finish();
        startActivity(new Intent(this, screen));
    }

    // =============================================== Fetching data to display

    // 実行中のリクエストを中断
    private void cancelLoad() {
        // Does nothing when no poll is running.
        if (loader == null) {
            return;
        }
        loader.stop();
        loader = null;
    }

    /**
     * ポジション情報のポーリングを開始
     */
    private void loadPosition() {

        //ログインしているか
        if (ForexAndroidApplication.getInstance().getSession() == null) {
            return;
        }

        //リクエストを中断
        cancelLoad();

        QuotePoller<InputInfoRequest> loader = new QuotePoller<InputInfoRequest>() {
            @Override
            public InputInfoRequest createSession() {
                // Each request is built with the session current at request time, so a changed
                // session is picked up on the next poll.
                return InputInfoRequest.of(
                        ForexAndroidApplication.getInstance().getSession(), "1");
            }
        };

        // 取得開始
        loader.start(new QuoteListener<InputInfoRequest>() {
            @Override
            public void onData(InputInfoRequest holdPosition) {
                // The data is stored even when the dialog is closed, so the summary is filled as
                // soon as the menu opens.
                position = holdPosition;

                if (dialog == null) {
                    return;
                }

                updateSummaryView(dialog.findViewById(R.id.layout_root));
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                DebugLog.logVerbose(TAG7, "onError:" + errorInfo);
                handleError(errorInfo);
            }
        });

        // Stored after start so cancelLoad can stop this poller on the next pause or reload.
        this.loader = loader;
    }

    /** ポジション情報のポーリング */
    private QuotePoller<InputInfoRequest> loader;

    /**
     * エラー時にダイアログを表示し、選択された操作を実行
     */
    public void handleError(ErrorInfo errorInfo) {
        // The user's choice from the error dialog decides the next step: reconnect polls again,
        // login leaves for the login screen, and finish-app closes every activity.
        AppUtils.showPollResultDialog(this, errorInfo, new DialogManager.ActionCallback() {
            @Override
            public void onAction(DialogInterface dialog, DialogManager.DialogAction action) {
                switch (action) {
                case ACTION_RECONNECT:
                    // リロード
                    SettingMenuActivity.this.loadPosition();
                    break;
                case ACTION_LOGIN:
                    // ログイン画面
                    SettingMenuActivity.this.navigateTo(LoginActivity.class);
                    break;
                case ACTION_FINISH_APP:
                    // アプリを終了
                    BaseActivity.finishAll();
                    break;
                default:
                    break;
                }
            }
        });
    }
}
