/*
 * Runs the order cancellation request for CancelOrderTask, whose queryResponse blocks on get()
 * until the response arrives.
 */
package app.beldanor;

import app.trade.request.BeldanorTorikeshi;
import hk.com.vallania.fx.clicktrade.http.SessionRequestTask;

/**
 * Request task that sends a BeldanorTorikeshi for CancelOrderTask.
 */
class CancelOrderRequest extends SessionRequestTask<BeldanorTorikeshi> {
    private final CancelOrderTask cancelOrderTask;

    CancelOrderRequest(CancelOrderTask cancelOrderTask) {
        this.cancelOrderTask = cancelOrderTask;
    }
}
