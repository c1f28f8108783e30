/*
 * Second step of the cancel flow: queryResponse sends the BeldanorTorikeshi built by CancelTask
 * and blocks for the reply, and onResultReady acts on it. A null reply hides progress with an
 * alert. Otherwise the confirmed row's position and top offset are saved. The nariyuki path then
 * reopens an order for orderIds[1], while the plain path shows the cancel dialog and reloads the
 * current tab.
 */
package app.beldanor;

import android.app.Activity;

import hk.com.vallania.fx.clicktrade.app.BaseActivity;
import hk.com.vallania.fx.clicktrade.app.MainTradeActivity;
import app.request.DelegatingHandler;
import app.trade.request.BeldanorTorikeshi;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;

class CancelOrderTask extends DelegatingHandler {
    final CancelTask cancelTask;
    final BeldanorTorikeshi torikeshi;
    final String[] orderIds;
    CancelOrderTask(CancelTask cancelTask, Activity activity, BeldanorTorikeshi torikeshi,
            String[] orderIds) {
        super(activity);
        this.cancelTask = cancelTask;
        this.torikeshi = torikeshi;
        this.orderIds = orderIds;
    }

    @Override
    protected void onResultReady(HttpRequestData tr) {
        super.onResultReady(tr);

        if (tr == null) {
            cancelTask.confirmListener.adapter.baseActivity.hideProgressAndAlert("");
            return;
        }

        // Stored in the adapter's statics before branching, so both paths record where the
        // confirmed row was.
        BeldanorListAdapter.savedPosition = cancelTask.confirmListener.position;
        BeldanorListAdapter.savedTop = cancelTask.confirmListener.rowView.getTop();

        if(cancelTask.confirmListener.nariyuki){
            BaseActivity baseActivity = cancelTask.confirmListener.adapter.baseActivity;
            baseActivity.hideProgressAndAlert("");
            cancelTask.confirmListener.adapter.promptCancelById(orderIds[1]);
        }
        else{
            ((MainTradeActivity)cancelTask.confirmListener.adapter.baseActivity).showCancelOrderDialog();

            int currentTab = MainTradeActivity.getCurrentTabMainId();

            // The adapter's activity must be a MainTradeActivity here, or these casts throw
            // ClassCastException.
            MainTradeActivity mainTradeActivity = (MainTradeActivity)cancelTask.confirmListener.adapter.baseActivity;

            // Rebuilds the request chain of the tab that is current now and starts it, so the
            // lists reload after the cancel.
            ActionBuilder.build(mainTradeActivity , MainTradeActivity.Tab.fromMainId(currentTab)).start2();
        }

    }

    @Override
    public HttpRequestData queryResponse() throws InterruptedException {
        return (HttpRequestData) new CancelOrderRequest(this).execute(torikeshi).get();
    }
}
