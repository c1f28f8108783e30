package hk.com.vallania.fx.clicktrade.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;

import app.alert.DebugLog;

import app.quote.AppUtils;

/**
 * ヘルプ画面
 */
public class HelpActivity extends ReturnToPreviousActivity implements View.OnClickListener {

	private static final String TAG = HelpActivity.class.getName();

	/**
	 * Reads the address, subject and body from string resources and hands them to sendMail.
	 */
	private void sendMailFromResources(int aResIdMailAddr, int aResIdSubject, int aResIdBody) {
		sendMail(getResources().getString(aResIdMailAddr),
				getResources().getString(aResIdSubject),
				getResources().getString(aResIdBody));
	}

	private void sendMail(String aAddress, String aSubject, String aBody) {
		// The mailto URI carries only the address, while subject and body travel as intent extras.
		// ACTION_SENDTO offers the intent only to apps that handle the mailto scheme.
		Uri Uri = android.net.Uri.parse("mailto:" + aAddress);
		Intent mailAct = new Intent(Intent.ACTION_SENDTO, Uri);
		mailAct.putExtra(Intent.EXTRA_SUBJECT, aSubject);
		mailAct.putExtra(Intent.EXTRA_TEXT, aBody);
		mailAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(mailAct);
	}

	/*
	 * (non Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		DebugLog.logVerbose(TAG, "onClick:" + v.getId());
		// Stays null for the mail, back and unknown buttons, so the check after the switch opens a
		// page only for the three URL buttons.
		String strUrl = null;

		switch (v.getId()) {
		case R.id.btn_kantan:
			strUrl = "KEY_URL_HELPURL";
			break;
		case R.id.btn_kiyaku:
			strUrl = "KEY_URL_REGULATIONURL";
			break;
		case R.id.btn_homepage:
			strUrl = "KEY_URL_CORPORATEURL";
			break;
		case R.id.btn_goiken:
			sendMailFromResources(R.string.main_047_mail_address, R.string.main_047_mail_subject, R.string.main_047_mail_body);
			break;
		case R.id.btn_back:
			goBack();
			break;
		default:
			break;
		}

		if (strUrl != null) {
			AppUtils.openResolvedUrl(this, strUrl);
		}
	}

	/*
	 * (non Javadoc)
	 * @see
	 * android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.help);

		final TextView labelCopyright = (TextView) findViewById(R.id.label_copyright);
		ForexAndroidApplication app = ForexAndroidApplication.getInstance();
		labelCopyright.setText(getString(R.string.common_text_copyright, app.getAppVersion()));
	}
}
