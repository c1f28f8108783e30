/*
 * Lets the user pick one of four alert sounds from a radio list, preview it, and hand the choice
 * back to the caller. The caller passes a title and the current sound index in the extras "TITLE"
 * and "SOUND". Tapping a row or a radio button updates the shared selectedIndex and redraws the
 * list. The preview button plays the matching MediaPlayer. The back button returns the index as
 * the "SOUND" result. The players are created in onCreate and released in onDestroy.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;

import java.util.ArrayList;
import java.util.List;

import app.alert.DebugLog;

/**
 * 音選択画面
 */
public class AlertSettingSoundActivity extends BaseActivity
		implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG4 = AlertSettingSoundActivity.class
			.getName();

	/**
	 * One player per list index, matching the four items from buildSoundItems. Slot 0 stays null,
	 * so that choice has nothing to preview.
	 */
	private MediaPlayer[] players = new MediaPlayer[4];

	/**
	 * Index of the checked row. It is seeded from the "SOUND" extra and changed by both row clicks
	 * and radio clicks.
	 */
	private int selectedIndex;

	private SoundAdapter adapter;

	@Override
	protected boolean isSubScreen() {
		return true;
	}

	private class SoundItem implements View.OnClickListener {

		public int index;

		public String getLabel() {
			return AlertSettingActivity.getSoundLabel
					(AlertSettingSoundActivity.this, index);
		}

		@Override
		public void onClick(View v) {
			// Each item's index equals its list position, so this gives the same result as
			// onItemClick does for a row tap.
			selectedIndex = index;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.btn_back:
				intent = new Intent();
				// The result is sent only through the back button. It always carries the current
				// selection, even if it was never changed.
				intent.putExtra("SOUND", selectedIndex);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.btn_sichou: playSelected(); break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_setting_sound);

		((TextView) findViewById(R.id.main_902_text_title))
				.setText(getIntent().getExtras().getString("TITLE"));
		selectedIndex = getIntent().getExtras().getInt("SOUND");

		List<SoundItem> data = buildSoundItems();

		adapter = new SoundAdapter
				(this, 0, data);
		ListView list = (ListView) findViewById(R.id.listView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		players[0] = null;
		players[1] = MediaPlayer.create(this, R.raw.sound1);
		players[2] = MediaPlayer.create(this, R.raw.sound2);
		players[3] = MediaPlayer.create(this, R.raw.sound3);
	}

	@Override
	protected void onDestroy() {
		for (int i = 0; i < players.length; i ++) {
			if (players[i] != null) {
				players[i].release();
				players[i] = null;
			}
		}
		super.onDestroy();
	}

	private List<SoundItem> buildSoundItems() {
		List<SoundItem> data = new ArrayList<SoundItem>();
		for (int i = 0; i < 4; i ++) {
			SoundItem s = new SoundItem();
			s.index = i;
			data.add(s);
		}
		return data;
	}

	private void playSelected() {
		MediaPlayer player = players[selectedIndex];
		// Choosing index 0 (no sound) returns here before stopPlayers, so a preview that is
		// already playing keeps playing.
		if (player == null) {
			return;
		}

		// Stopping first means only one preview is audible at a time.
		stopPlayers();

		player.start();
	}

	private void stopPlayers() {
		for (MediaPlayer mp : players) {
			if (mp != null) {
				if (mp.isPlaying()) {
					try {
						mp.stop();
						// After stop() a MediaPlayer must be prepared again before start() works,
						// so each stopped player is re-prepared for its next preview.
						mp.prepare();
					} catch (Exception excep) {
						DebugLog.logError(TAG4, "",excep);
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.selectedIndex = position;
		this.adapter.notifyDataSetChanged();
	}

	private class SoundAdapter extends ArrayAdapter<SoundItem> {

		private LayoutInflater mInflater = null;

		public SoundAdapter(Context context, int resourceId, List<SoundItem> list) {

			super(context, resourceId, list);

			mInflater = (LayoutInflater) context.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			if(convertView != null) {
				view = convertView;
			}
			else {
				view = mInflater.inflate(R.layout.listview_row_radio, null);
			}

			TextView txtSound = (TextView) view.findViewById(R.id.text);
			RadioButton radioSound = (RadioButton) view.findViewById(R.id.radio);

			// Recycled row views get a fresh listener and checked state on every bind, so a reused
			// view never keeps the previous row's item or radio state.
			final SoundItem item = getItem(position);
			txtSound.setText(item.getLabel());

			radioSound.setOnClickListener(item);
			
			// Only the row whose position equals selectedIndex is checked, which keeps the radio
			// buttons mutually exclusive.
			radioSound.setChecked(position == selectedIndex);

			return view;
		}
	}
}
