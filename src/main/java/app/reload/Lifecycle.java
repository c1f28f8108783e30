package app.reload;

/**
 * ライフサイクル。
 *
 * 制御可能なコンポーネントを定義する。
 */
public interface Lifecycle {

    /**
     * 開始。
     */
    void start();

    /**
     * 停止。
     */
    void stop();
}
