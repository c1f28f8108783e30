/*
 * First step of the cancel flow: queryResponse loads the current order list and blocks for it, and
 * onResultReady handles the answer. In both cases it releases the adapter's cancel lock and closes
 * the action dialog. A null list also hides progress with an alert. A loaded list is used to pick
 * the ids and to start CancelOrderTask with a cancel request for orderIds[1].
 */
package app.beldanor;

import android.app.Activity;

import app.request.DelegatingHandler;
import app.trade.request.BeldanorTorikeshi;
import hk.com.vallania.fx.clicktrade.http.BeldanorList;
import hk.com.vallania.fx.clicktrade.http.Session;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;

class CancelTask extends DelegatingHandler {
    final CancelConfirmListener confirmListener;
    final Session session;
    CancelTask(CancelConfirmListener confirmListener, Activity activity, Session session) {
        super(activity);
        this.confirmListener = confirmListener;
        this.session = session;
    }

    @Override
    protected void onResultReady(HttpRequestData tr) {
        super.onResultReady(tr);
        // Released before branching, so the OK button works again even when the list fails to
        // load.
        confirmListener.adapter.releaseCancelLock();

        final CancelConfirmListener c = confirmListener;
        BeldanorList resultList = (BeldanorList)tr;
        if (resultList == null) {
            c.adapter.baseActivity.hideProgressAndAlert("");
            c.adapter.restoreAfterCancel(c.dialog, c.adapterView);
        } else {
            // The freshly loaded list, not the adapter's beldanorList, is searched for the parent
            // order.
            final String[] orderIds = c.adapter.resolveOrderIds(resultList.getChumons());

            final BeldanorTorikeshi torikeshi = BeldanorTorikeshi.create(session, orderIds[1]);
            c.adapter.restoreAfterCancel(c.dialog, c.adapterView);

            // orderIds is passed along so the nariyuki path can look up the cancelled order
            // afterwards.
            CancelOrderTask task = new CancelOrderTask(this, c.adapter.baseActivity, torikeshi, orderIds);
            task.startWorker();
        }
    }

    @Override public HttpRequestData queryResponse() throws InterruptedException {
        return (HttpRequestData) new BeldanorListRequest(this).execute(BeldanorList.create(session)).get();
    }
}
