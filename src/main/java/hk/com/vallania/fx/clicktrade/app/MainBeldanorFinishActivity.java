/*
 * Shows the result screen after an order request, choosing its title, message and buttons from the
 * request object stored through the static setResult before the activity starts. initState sorts
 * that object into a finish type: 1 for new orders, 2 for settlements and 3 for order changes. It
 * also flags whether the two extra list buttons appear. The back key and btn_backwide go to
 * MainSinkiBeldanorActivity for type 1 and to MainTradeActivity otherwise; each list button first
 * selects a tab of MainTradeActivity through the application and then opens it.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;

import app.trade.request.NariyukiAllKessaiBeldanor;
import app.trade.request.NariyukiAndGyakusashiBeldanor;
import app.trade.request.NariyukiBeldanor;
import app.trade.request.NariyukiKessaiBeldanor;
import app.trade.request.TsujoAllKessaiBeldanor;
import app.trade.request.TsujoBeldanorRequest;
import app.trade.request.TsujoBeldanorHenkoRequest;
import app.trade.request.IfdBeldanorRequest;
import app.trade.request.IfdBeldanorHenkoRequest;
import app.trade.request.OcoAllKessaiBeldanorRequest;
import app.trade.request.TsujoKessaiBeldanorRequest;
import app.trade.request.IfdOcoOrderRequest;
import app.trade.request.OcoBeldanorRequest;
import app.trade.request.IfdOcoBeldanorHenkoRequest;
import app.trade.request.OcoBeldanorHenkoRequest;
import app.trade.request.OcoOrderRequest;

public class MainBeldanorFinishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request set by setResult before this screen opens; being static, it keeps its last value
     * across activities until it is replaced.
     */
    private static HttpRequestData pendingResult;

    /**
     * Type 1 is a new order, 2 a settlement and 3 a change; the value stays 1 until initState runs
     * in onCreate.
     */
    private int finishType = 1;

    private boolean showExtraButtons = false;

    /**
     * Checks the groups in order and returns the first match; null or an unlisted type falls back
     * to 1, so the screen then reads as a new-order result.
     */
    private int getFinishType() {
        int result = 1;
        if ((pendingResult instanceof NariyukiBeldanor) // 成行注文
                || (pendingResult instanceof NariyukiAndGyakusashiBeldanor) //リスク軽減注文
                || (pendingResult instanceof TsujoBeldanorRequest) //通常注文
                || (pendingResult instanceof OcoBeldanorRequest) // OCO 注文
                || (pendingResult instanceof IfdBeldanorRequest) // IFD 注文
                || (pendingResult instanceof IfdOcoOrderRequest)) { // IFD-OCO 注文
            result = 1; // 新規注文
        } else if ((pendingResult instanceof NariyukiKessaiBeldanor) // 成行決済注文
                || (pendingResult instanceof NariyukiAllKessaiBeldanor) //成行一括決済注文
                || (pendingResult instanceof TsujoKessaiBeldanorRequest) // 通常決済注文
                || (pendingResult instanceof TsujoAllKessaiBeldanor) // 通常一括決済
                || (pendingResult instanceof OcoOrderRequest) //OCO決済注文
                || (pendingResult instanceof OcoAllKessaiBeldanorRequest)) { // OCO一括決済
            result = 2; //決済注文
        } else if ((pendingResult instanceof TsujoBeldanorHenkoRequest) // 通常注文変更
                || (pendingResult instanceof OcoBeldanorHenkoRequest) //OCO変更注文
                || (pendingResult instanceof IfdBeldanorHenkoRequest) // IFD変更注文
                || (pendingResult instanceof IfdOcoBeldanorHenkoRequest)) { // IFD-OCO変更注文
            result = 3; //注文変更
        }

        return result;
    }

    private void initState() {
        finishType = getFinishType();
        showExtraButtons = isSimpleResult();
    }

    /**
     * True only for the four listed request types, which also get the btn_tategyoku_list and
     * btn_yakujou_list buttons.
     */
    private boolean isSimpleResult() {
        return (pendingResult instanceof NariyukiBeldanor) // 成行注文
                || (pendingResult instanceof NariyukiAndGyakusashiBeldanor) //リスク軽減注文
                || (pendingResult instanceof NariyukiKessaiBeldanor) //成行決済注文
                || (pendingResult instanceof NariyukiAllKessaiBeldanor); //成行一括決済注文
    }

    public static void setResult(HttpRequestData result) {
        pendingResult = result;
    }

    /**
     * Acts on key down only, replacing the default back behaviour with the same routing as
     * btn_backwide; returning true consumes the event.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent intent;
            if (MainBeldanorFinishActivity.this.finishType == 1) {
                intent = new Intent(MainBeldanorFinishActivity.this, MainSinkiBeldanorActivity.class);
            } else {
                intent = new Intent(MainBeldanorFinishActivity.this, MainTradeActivity.class);
            }
            finish();
            startActivity(intent);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * After the switch, this screen always finishes and the chosen screen starts; the list buttons
     * store their tab's button id for MainTradeActivity in the application before it opens.
     */
    @Override
    public void onClick(View v) {

        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_backwide:
                if (MainBeldanorFinishActivity.this.finishType == 1) {
                    intent = new Intent(MainBeldanorFinishActivity.this, MainSinkiBeldanorActivity.class);

                } else {
                    intent = new Intent(MainBeldanorFinishActivity.this, MainTradeActivity.class);

                }

                break;

            case R.id.btn_order_list:
                ForexAndroidApplication.getInstance().setTabIndex(MainTradeActivity.class, MainTradeActivity.Tab.CHU_LIST.getButtonId());
                intent = new Intent(MainBeldanorFinishActivity.this, MainTradeActivity.class);
                break;
            case R.id.btn_tategyoku_list:
                ForexAndroidApplication.getInstance().setTabIndex(MainTradeActivity.class, MainTradeActivity.Tab.TATE_LIST.getButtonId());
                intent = new Intent(MainBeldanorFinishActivity.this, MainTradeActivity.class);
                break;
            case R.id.btn_yakujou_list:
                ForexAndroidApplication.getInstance().setTabIndex(MainTradeActivity.class, MainTradeActivity.Tab.YAK_HIST.getButtonId());
                intent = new Intent(MainBeldanorFinishActivity.this, MainTradeActivity.class);
                break;
        }
        finish();
        startActivity(intent);
    }

    /**
     * Type 3 selects the change title and message, while types 1 and 2 get the finish texts.
     * btn_order_list is made visible for every type, and the other two list buttons only for the
     * simple result types.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_beldanor_finish);

        initState();
        String title = getString(finishType == 3 ? R.string.main_034_text_title_change : R.string.main_034_text_title_finish);
        String message1 = getString(finishType == 3 ? R.string.main_034_text_message_1_change : R.string.main_034_text_message_1);

        TextView tvTitle = ((TextView) findViewById(R.id.txt_title));
        TextView tvMessage = ((TextView) findViewById(R.id.txt_message1));

        tvTitle.setText(title);
        tvMessage.setText(message1);

        if (showExtraButtons) {
            findViewById(R.id.btn_tategyoku_list).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_yakujou_list).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.btn_order_list).setVisibility(View.VISIBLE);
    }
}
