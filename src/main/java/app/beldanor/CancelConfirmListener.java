/*
 * Handles OK on the cancel confirmation by taking the adapter's cancel lock and starting
 * CancelTask. Its fields carry the adapter, action dialog, list view, row position, row view and
 * nariyuki flag that both cancel tasks read later.
 */
package app.beldanor;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import hk.com.vallania.fx.clicktrade.app.BaseActivity;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.http.Session;
import hk.com.vallania.fx.clicktrade.view.DialogWrapper;

class CancelConfirmListener implements // 
        DialogInterface.OnClickListener {
    final BeldanorListAdapter adapter;
    final DialogWrapper dialog;
    final AdapterView adapterView;
    final int position;
    final View rowView;
    final boolean nariyuki;

    CancelConfirmListener(BeldanorListAdapter adapter, DialogWrapper dialog, AdapterView adapterView, int position, View rowView, boolean nariyuki) {
        this.adapter = adapter;
        this.dialog = dialog;
        this.adapterView = adapterView;
        this.position = position;
        this.rowView = rowView;
        this.nariyuki = nariyuki;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A second OK while a cancel is running does nothing; CancelTask releases the lock once
        // the order list answer arrives.
        if (!adapter.tryAcquireCancelLock()) {
            return;
        }

        Session session = ForexAndroidApplication.getInstance().getSession();
        if (session == null) {
            session = new Session("");
        }

        BaseActivity activity = adapter.baseActivity;
        // Progress is shown before the worker starts. The tasks hide it on their null-result paths
        // and on the nariyuki path.
        activity.showDefaultProgress();
        CancelTask task = new CancelTask(this, activity, session);
        task.startWorker();
    }
}
