package app.chart.indicator;

import hk.com.vallania.fx.clicktrade.config.ChartConfigManager;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.IChartConfig;

import chart.ChartDataSource;
import chart.ChartRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 技術指標UI描画用クラス
 * 1つのUI描画単位に対して１インスタンスが生成される。
 * 技術指標毎の計算ロジックを定義、設定に基づいてメインの描画リストに何本の線が存在するかを決定する
 */
public abstract class ChartIndicator implements Indicator {
	private ChartDataSource source;
	/**
	 * Holds [min, max]: setMinValue writes index 0 and setMaxValue writes index 1.
	 */
	private float[] range = new float[2];
	/**
	 * getPlots returns this list itself, so callers see later changes; every build clears it first
	 * so a rebuild does not add duplicate lines.
	 */
	private List<ChartRequest> lines = new ArrayList<ChartRequest>();

	@Override
	public boolean isVisible(final int height) {
		final IChartConfig config = getConfig();
		return config.isShown(height);
	}

	@Override
	public List<ChartRequest> getPlots() {
		return lines;
	}

	public void addLine(final ChartRequest line) {
		lines.add(line);
	}

	public void clearLines() {
		lines.clear();
	}

	/**
	 * Returns the current configuration for the type of this indicator.
	 * 
	 * @return Indicator configuration.
	 */
	public IChartConfig getConfig() {
		// Looked up on every call, so it always reflects the current settings for getType().
		return ChartConfigManager.getInstance().getConfig(getType());
	}

	/**
	 * This is main part of indicator, and it needs to implement build logic.
	 * 
	 * When this is called, other element should be properly configured.
	 */
	public abstract void build();

	// below are getter setter methods.
	public void setSource(final ChartDataSource source) {
		this.source = source;
	}

	public void setMaxValue(final float max) {
		range[1] = max;
	}

	public void setMinValue(final float min) {
		range[0] = min;
	}

	public void setRange(final float[] range) {
		// Replaces the array reference; later setMinValue and setMaxValue calls write into the
		// caller's array.
		this.range = range;
	}

	public ChartDataSource getSource() {
		return source;
	}
}
