/*
 * Shows a list of choices with a radio button per row and returns the picked value to the caller
 * through setResult. The starting selection and the returned result share the extra named by
 * getExtraKey, and the dialog title comes from the "TITLE" extra. toIndex and toValue convert
 * between stored values and list positions, so a subclass can store values that differ from row
 * numbers. Cancel returns RESULT_CANCELED with no data.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Context;
import android.content.Intent;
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

import java.util.List;

/**
 * 選択肢をリストで表示し、選択結果を返す画面
 */
public abstract class SelectionActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * The same key is read for the incoming selection in onCreate and written for the outgoing
     * result in onItemClick.
     */
    public abstract String getExtraKey();

    /**
     * Row order in this list defines the positions that toValue and toIndex map.
     */
    public abstract List<String> getItems();

    /** 選択項目 */
    private int selectedIndex;

    /**
     * クリックイベントのハンドラ
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the cancel button is handled; any other clicked view does nothing.
            case R.id.btn_cancel:
                // キャンセルボタンがクリックされた
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // レイアウトをセットアップ
        setContentView(R.layout.alert_setting_time);

        // タイトルをセット
        TextView textTitle = (TextView) findViewById(R.id.text_title);
        // The launching Intent must carry extras; getExtras returns null without them and this
        // line would then throw.
        textTitle.setText(getIntent().getExtras().getString("TITLE"));

        // 選択項目を取得
        this.selectedIndex = toIndex(getIntent().getExtras().getInt(getExtraKey()));

        // リストをセットアップ
        SelectionAdapter adapter = new SelectionAdapter(this, 0, getItems());
        // getInt yields 0 when the key is missing, so the first row is checked by default under
        // the identity mapping.
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent result = new Intent();
        // A subclass's toValue turns the row position into the value returned; with the default
        // identity mapping, tapping the third row returns 2.
        int index = toValue(position);
        result.putExtra(getExtraKey(), index);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * 位置から値に変換する。デフォルトでは位置と値は同じ。
     */
    protected int toValue(int position) {
        return position;
    }

    /**
     * 値から位置に変換する。デフォルトでは位置と値は同じ。
     */
    protected int toIndex(int value) {
        return value;
    }

    /**
     *リストにある項目のアダプタ
     */
    private class SelectionAdapter extends ArrayAdapter<String> {
        private LayoutInflater inflater;

        /**
         * The resource id passed in is unused for drawing because getView inflates its own row
         * layout.
         */
        public SelectionAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row の View をセットアップ ...
            View view;
            // A recycled row is reused as is; text and check state are reset below for each
            // position, so no stale data remains.
            if (convertView == null) {
                view = inflater.inflate(R.layout.listview_row_radio, null);
            } else {
                view = convertView;
            }

            // テキストとラジオボタンを取得
            TextView text = (TextView) view.findViewById(R.id.text);
            RadioButton radio = (RadioButton) view.findViewById(R.id.radio);

            // Row と対応するデータを紐付ける
            text.setText(getItem(position));
            // Exactly one row is checked, the one matching the incoming selection; a tap finishes
            // the screen, so the check is not moved here.
            radio.setChecked(position == SelectionActivity.this.selectedIndex);

            // 再利用可能の Row の View を返す
            return view;
        }
    }
}
