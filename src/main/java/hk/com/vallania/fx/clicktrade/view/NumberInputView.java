/*
 * Keypad that builds a decimal number as a string, one key press at a time, and reports it when
 * enter is pressed. Each click in onClick edits inputBuilder, removes the last character if the
 * string parses as infinite, recomputes which keys are enabled with refreshButtons, and shows the
 * string in the input text view. Keys turned off with setButtonEnabled are kept in disabledIds so
 * refreshButtons never turns them back on. On enter each InputError rule checks the string; the
 * listener gets the parsed value (0.0 when empty) plus the failed rules, and the view hides itself
 * when autoGone is set. The setNumber variants replace the string after length and decimal-key
 * checks, and the display and keys are refreshed when the window next becomes visible.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 数値入力画面
 */
public class NumberInputView extends FrameLayout implements View.OnClickListener {

    /**
     * Also set as this view's tag in initViews, which is how findIn locates the keypad.
     */
    private static final String TAG = NumberInputView.class.getName();

    /**
     * 数値決定押下時のリスナー
     */
    public interface OnEnterListener {

        /**
         * errors is empty when every rule passes.
         */
        public abstract void onEnter(double input, InputError[] errors);
    }

    /**
     * Message of an input error (none defined yet).
     */
    public static class ErrorMessage {
    }

    /**
     * Validationエラー
     */
    public enum InputError {

        /**
         * Fails for null or an empty string; onClick always passes a non-null string, so an empty
         * entry is what reports it.
         */
        ERROR_NULL(null) {
            @Override
            protected boolean isValid(String input) {
                if (input == null || "".equals(input))
                    return false;
                return true;
            }
        };

        private final ErrorMessage errorMessage;

        InputError(ErrorMessage errorMessage) {
            this.errorMessage = errorMessage;
        }

        protected abstract boolean isValid(String input);
    }

    /**
     * Keys whose enabled state refreshButtons recomputes together; back and enter are handled
     * separately.
     */
    private static final int[] NUMBER_BUTTON_IDS = new int[] {
        R.id.btn_num_0,
        R.id.btn_num_1,
        R.id.btn_num_2,
        R.id.btn_num_3,
        R.id.btn_num_4,
        R.id.btn_num_5,
        R.id.btn_num_6,
        R.id.btn_num_7,
        R.id.btn_num_8,
        R.id.btn_num_9,
        R.id.btn_num_decimal_point
    };

    private StringBuilder inputBuilder = new StringBuilder();
    /**
     * A no-op default lets onClick call the listener without a null check; setOnEnterListener
     * keeps it non-null.
     */
    private OnEnterListener listener = new OnEnterListener() {
        public void onEnter(double input, InputError[] errors) {
        }
    };

    /**
     * Ids turned off with setButtonEnabled; refreshButtons skips these so they stay disabled.
     */
    private Set<Integer> disabledIds = new HashSet<Integer>();
    /**
     * -1 means no limit; setMaxLength rejects negatives, so -1 is only the initial value.
     */
    private int maxLength = -1;
    private boolean autoGone = true;
    private boolean inputableZero = false;

    public NumberInputView(Context context) {
        super(context);
        initViews();
    }

    public NumberInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NumberInputView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initViews();
    }

    private boolean isDisabled(int id) {
        for (int i : disabledIds) {
            if (i == id)
                return true;
        }
        return false;
    }

    /**
     * タグから画面内のNumberInputViewを取得
     *
     * @param activity
     *            画面
     * @return NumberInputView
     */
    public static NumberInputView findIn(Activity activity) {
        // Searches the whole window for the view tagged with TAG; findViewWithTag returns null
        // when there is none.
        return (NumberInputView) activity.getWindow().getDecorView().findViewWithTag(TAG);
    }

    private void initViews() {
        inflate(getContext(), R.layout.number_input, this);
        findViewById(R.id.btn_num_0).setOnClickListener(this);
        findViewById(R.id.btn_num_1).setOnClickListener(this);
        findViewById(R.id.btn_num_2).setOnClickListener(this);
        findViewById(R.id.btn_num_3).setOnClickListener(this);
        findViewById(R.id.btn_num_4).setOnClickListener(this);
        findViewById(R.id.btn_num_5).setOnClickListener(this);
        findViewById(R.id.btn_num_6).setOnClickListener(this);
        findViewById(R.id.btn_num_7).setOnClickListener(this);
        findViewById(R.id.btn_num_8).setOnClickListener(this);
        findViewById(R.id.btn_num_9).setOnClickListener(this);
        findViewById(R.id.btn_num_decimal_point).setOnClickListener(this);

        findViewById(R.id.btn_num_back).setOnClickListener(this);
        findViewById(R.id.btn_num_enter).setOnClickListener(this);

        // Runs once on the empty input, so back starts disabled.
        refreshButtons();
        setTag(TAG);
    }

    /**
     * 文字列が空かどうかを判定する。
     *
     * @return true:空 false:空以外
     */
    public static boolean isEmpty(String str) {
        return (str == null || "".equals(str));
    }

    /**
     * 小数の文字列かどうかを判定する。
     *
     * @return true:小数 false:小数以外
     */
    public static boolean isDecimal(String number) {
        if (isEmpty(number)) {
            return false;
        }
        try {
            // Any string parseDouble accepts counts, integers such as "12" included.
            Double.parseDouble(number);
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 整数の文字列かどうかを判定する。
     *
     * @return true:整数 false:整数以外
     */
    public static boolean isInteger(String number) {
        if (isEmpty(number)) {
            return false;
        }
        // Any '.' rejects early; other strings must also fit an int, e.g. "3000000000" returns
        // false.
        if (number.indexOf(".") != -1) {
            return false;
        }

        try {
            Integer.parseInt(number);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    private boolean isMaxLengthReached() {
        // True once the length reaches the limit, e.g. limit 5 with "12345".
        return maxLength != -1 && maxLength <= inputBuilder.length();
    }

    private boolean canAcceptMore() {
        return maxLength == -1 || maxLength >= inputBuilder.length();
    }

    // ボタンの有効無効などの設定を行う。
    private void refreshButtons() {
        boolean isEntered = inputBuilder.length() > 0;

        // 入力が無い場合は、戻るボタン無効
        if (!isDisabled(R.id.btn_num_back)) {
            // Back is enabled only when there is something to delete.
            findViewById(R.id.btn_num_back).setEnabled(isEntered);
        }

        boolean maxLengthReached = isMaxLengthReached();
        // Only the exact string "0" counts; "0." or "10" do not.
        boolean isZero = inputBuilder.toString().equals("0");

        // 数値ボタンの設定
        for (int buttonId : NUMBER_BUTTON_IDS) {

            // 最大長さに達した場合または"0"のみの場合は無効
            if (!isDisabled(buttonId)) {
                // At the limit, or after a lone "0", every digit and the point are disabled; the
                // point may be enabled again below.
                findViewById(buttonId).setEnabled(!maxLengthReached && !isZero);
            }
        }

        // Returning here keeps the 0 key and point disabled at the limit.
        if (maxLengthReached)
            return;

        // 0ボタンの設定
        if (!isDisabled(R.id.btn_num_0)) {
            // On empty input a leading 0 is allowed only if a point can follow it or zero input is
            // allowed; after a lone "0" the key stays off so "00" cannot be typed.
            if (!isZero)
                findViewById(R.id.btn_num_0).setEnabled(isEntered || !isDisabled(R.id.btn_num_decimal_point) || inputableZero);
            else
                findViewById(R.id.btn_num_0).setEnabled(false);
        }

        // 小数点は入力済みの場合、無効
        if (!isDisabled(R.id.btn_num_decimal_point)) {
                // Enabled only while no '.' is present, so after "0" only the point and back stay
                // active.
                findViewById(R.id.btn_num_decimal_point).setEnabled(inputBuilder.indexOf(".") == -1);
        }
    }

    /**
     * 入力した数値を取得する。
     *
     * @return 入力値
     */
    public String getInputNum() {
        return inputBuilder.toString();
    }

    /**
     * ボタンに最大長さを取得する。
     *
     * @return 最大長さ
     */
    public int getMaxLength() {
        return maxLength;
    }

    /**
     * ボタンの有効無効を設定する。
     *
     * @param id ボタンID
     * @param flg
     *            true:有効 false:無効
     */
    public void setButtonEnabled(int id, boolean flg) {
        // Applied now and recorded so later refreshButtons calls leave this key as set.
        findViewById(id).setEnabled(flg);
        if (flg)
            disabledIds.remove(id);
        else
            disabledIds.add(id);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_num_1:
                inputBuilder.append('1');
                break;
            case R.id.btn_num_2:
                inputBuilder.append('2');
                break;
            case R.id.btn_num_3:
                inputBuilder.append('3');
                break;
            case R.id.btn_num_4:
                inputBuilder.append('4');
                break;
            case R.id.btn_num_5:
                inputBuilder.append('5');
                break;
            case R.id.btn_num_6:
                inputBuilder.append('6');
                break;
            case R.id.btn_num_7:
                inputBuilder.append('7');
                break;
            case R.id.btn_num_8:
                inputBuilder.append('8');
                break;
            case R.id.btn_num_9:
                inputBuilder.append('9');
                break;
            case R.id.btn_num_0:
                // A lone "0" is not followed by another 0, matching the disabled 0 key.
                if ("0".equals(inputBuilder.toString()))
                    break;
                inputBuilder.append('0');
                break;
            case R.id.btn_num_back:
                if (inputBuilder.length() > 0)
                    inputBuilder.delete(inputBuilder.length() - 1, inputBuilder.length());
                break;
            case R.id.btn_num_decimal_point:
                if (inputBuilder.length() == 0) {
                    // A point on empty input becomes "0." so the string never starts with '.'.
                    inputBuilder.append("0.");
                } else {
                    if (inputBuilder.indexOf(".") == -1) {
                        inputBuilder.append('.');
                    }
                }
                break;
            case R.id.btn_num_enter:

                // Collects each rule whose isValid fails for the current string.
                List<InputError> structer = new ArrayList<InputError>();
                for (InputError error : InputError.values()) {
                    if (!error.isValid(inputBuilder.toString()))
                        structer.add(error);
                }
                // An empty string is sent as 0.0 together with ERROR_NULL in the errors.
                listener.onEnter(inputBuilder.length() != 0 ? Double.valueOf(inputBuilder.toString()) : 0.0d,
                        structer.toArray(new InputError[0]));

                if (autoGone)
                    setVisibility(GONE);
                // Returns before the refresh and display update below, so after enter the string
                // and key state stay as they were.
                return;
        }

        // 入力値が範囲外の場合は最後の文字を消す
        if (canAcceptMore() && inputBuilder.length() != 0
                && (Double.POSITIVE_INFINITY <= Double.valueOf(inputBuilder.toString())
                || Double.NEGATIVE_INFINITY >= Double.valueOf(inputBuilder.toString()))) {
            deleteLastChar();
        }
        refreshButtons();

        ((TextView) findViewById(R.id.txt_input)).setText(inputBuilder.toString());
    }

    // 最後の文字を消す
    private void deleteLastChar() {
        // "0."なら
        if ("0.".equals(inputBuilder.toString())) {
            // ピリオードも消す
            inputBuilder.delete(inputBuilder.length() - 2, inputBuilder.length());
        } else {
            // 最後の数字を消す
            inputBuilder.delete(inputBuilder.length() - 1, inputBuilder.length());
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Re-syncs the shown text and key state on showing, since the setNumber variants change
        // inputBuilder without updating either.
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            ((TextView) findViewById(R.id.txt_input)).setText(inputBuilder.toString());
            refreshButtons();
        }
    }

    /**
     * 標準でGONEになるか設定する。
     *
     * @param autoGone
     *            true:GONEにする false:GONEにしない
     */
    public void setAutoGone(boolean autoGone) {
        this.autoGone = autoGone;
    }

    /**
     * 0の入力を可能にする。
     *
     * @param inputableZero
     *            0の入力
     */
    public void setInputableZero(boolean inputableZero) {
        // Takes effect at the next refreshButtons call.
        this.inputableZero = inputableZero;
    }

    /**
     * 数値の最大長さを設定する。<br>
     * デフォルトでは最大長さ無し
     *
     * @param maxLength 最大長さ
     */
    public void setMaxLength(int maxLength) {
        // Negative values throw, so 0 is the smallest limit that can be set.
        if (maxLength < 0)
            throw new IllegalArgumentException();
        this.maxLength = maxLength;
    }

    /**
     * 数値を設定する。
     *
     * @param number 数値
     */
    public void setNumber(double number) {
        // 長さの取得
        int length = ("" + number).length();

        // 小数点入力可否チェック
        if (isDisabled(R.id.btn_num_decimal_point)) {
            // Throws whenever the point key is disabled, even for a whole value such as 1.0.
            throw new IllegalArgumentException("decimal illegal");
        }

        // 最大長さチェック
        if (maxLength != -1 && maxLength < length) {
            // Length is taken from Double's string form, e.g. 1.0 is "1.0" (3) and 1e10 is
            // "1.0E10".
            throw new IllegalArgumentException("max length illegal");
        }

        inputBuilder.delete(0, inputBuilder.length());
        // Appends the same form, so 1 is stored as "1.0".
        inputBuilder.append(number);
    }

    /**
     * 数値を設定する。
     *
     * @param number 数値
     */
    public void setNumber(int number) {
        // Widened to long so both share the length check.
        setNumber((long) number);
    }

    /**
     * 数値を設定する。
     *
     * @param number 数値
     */
    public void setNumber(long number) {
        // 長さの取得
        int length = ("" + number).length();

        // 最大長さチェック
        if (maxLength != -1 && maxLength < length) {
            // The minus sign counts, e.g. limit 3 with -100 (length 4) throws.
            throw new IllegalArgumentException();
        }

        inputBuilder.delete(0, inputBuilder.length());
        inputBuilder.append(number);
    }

    /**
     * 数値を設定する。
     *
     * @param strNumber 数値の文字列
     */
    public void setNumber(String strNumber) {
        // チェック
        if (!isEmpty(strNumber) && !isInteger(strNumber)) {
            // Empty strings and integers skip these checks; others must parse as a double and need
            // the point key not to be disabled, e.g. "1.5".
            if (!isDecimal(strNumber)) {
                throw new IllegalArgumentException("not a number");
            }

            // 小数点入力可否チェック
            if (isDisabled(R.id.btn_num_decimal_point)) {
                throw new IllegalArgumentException("decimal illegal");
            }
        }

        // 長さの取得
        int length = isEmpty(strNumber) ? 0 : strNumber.length();

        // 最大長さチェック
        if (maxLength != -1 && maxLength < length) {
            // Length is the raw character count, signs and points included.
            throw new IllegalArgumentException("max length illegal");
        }

        inputBuilder.delete(0, inputBuilder.length());
        // Null is stored as an empty string.
        inputBuilder.append(isEmpty(strNumber) ? "" : strNumber);
    }

    /**
     * 入力制限なしで、数値を設定する。
     *
     * @param strNumber
     *            数値の文字列
     */
    public void setNumberWithoutLengthcheck(String strNumber) {
        // Same checks as setNumber(String) but with no length limit.
        if (!isEmpty(strNumber) && !isInteger(strNumber)) {
            if (!isDecimal(strNumber)) {
                throw new IllegalArgumentException("not a number");
            }

            // 小数点入力可否チェック
            if (!findViewById(R.id.btn_num_decimal_point).isEnabled()) {
                throw new IllegalArgumentException("decimal illegal");
            }
        }
        inputBuilder.delete(0, inputBuilder.length());
        inputBuilder.append(isEmpty(strNumber) ? "" : strNumber);
    }

    /**
     * 決定ボタン押下時に発火するリスナーを登録する。
     */
    public void setOnEnterListener(OnEnterListener listener) {
        // Rejecting null keeps onClick's listener call valid.
        if (listener == null) {
            throw new NullPointerException("enter is null");
        }
        this.listener = listener;
    }

    /**
     * 数量前の文字列を設定する。
     *
     * @param txtPreInput 数量前の文字列
     */
    public void setTextForInputPreLabel(CharSequence txtPreInput) {
        ((TextView) findViewById(R.id.txt_input_pre_label)).setText(txtPreInput);
    }

    /**
     * 数量後の文字列を設定する。
     *
     * @param txtSufInput 数量後の文字列
     */
    public void setTextForInputSufLabel(CharSequence txtSufInput) {
        ((TextView) findViewById(R.id.txt_input_suf_label)).setText(txtSufInput);
    }
}
