package app.beldanor;

import hk.com.vallania.fx.clicktrade.http.BeldanorList;
import hk.com.vallania.fx.clicktrade.http.SessionRequestTask;

/**
 * Request task that loads a BeldanorList for CancelTask.
 */
class BeldanorListRequest extends SessionRequestTask<BeldanorList> {
    private final CancelTask cancelTask;

    BeldanorListRequest(CancelTask cancelTask) {
        this.cancelTask = cancelTask;
    }
}
