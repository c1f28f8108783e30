/*
 * Reads and sets a seek bar position as a plain int.
 */
package chart;

public interface SeekBarCallback {
    int getProgress();

    void setProgress(int progress);
}
