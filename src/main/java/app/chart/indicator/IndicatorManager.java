/*
 * Builds and holds the indicators for one chart data source, keyed by type. In realtime mode only
 * the tick line is built, and TICK is marked as shown for the given data type. Otherwise TICK is
 * marked hidden, and every type whose config is shown for that data type is created, given the
 * source and built. Lookups fall back to one shared NullIndicator, and the size helpers work
 * across every plotted line.
 */
package app.chart.indicator;

import app.chart.indicator.Indicator.IndicatorType;
import chart.ChartDataSource;
import chart.ChartRequest;
import hk.com.vallania.fx.clicktrade.config.ChartConfigManager;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.IChartConfig;

import java.util.HashMap;
import java.util.Map;

public class IndicatorManager {

	/**
	 * One NullIndicator instance is shared by every manager, both for unknown types and for missed
	 * lookups.
	 */
	private static final NullIndicator DEFAULT = new NullIndicator();

	private Map<IndicatorType, Indicator> indicators;

	public IndicatorManager(ChartDataSource input, boolean realtime,
			int dataType) {
		indicators = new HashMap<IndicatorType, Indicator>();

		if (realtime) {
			((IChartConfig) ChartConfigManager.getInstance().getConfig(
					IndicatorType.TICK))
					.setShown(dataType, true);
			final IndicatorType type = IndicatorType.TICK;
			ChartIndicator indicator = create(type);
			indicator.setSource(input);
			indicator.build();
			indicators.put(type, indicator);
		} else {
			((IChartConfig) ChartConfigManager.getInstance().getConfig(
					IndicatorType.TICK)).setShown(dataType, false);
			// Each indicator gets the same input and is built at once, so its lines exist before
			// getPlots or getMaxSize is called.
			for (IndicatorType type : IndicatorType.values()) {
				if (((IChartConfig) ChartConfigManager.getInstance().getConfig(
						type)).isShown(dataType)) {
					ChartIndicator indicator = create(type);
					indicator.setSource(input);
					indicator.build();
					indicators.put(type, indicator);
				}
			}
		}
	}

	public static ChartIndicator create(IndicatorType type) {
		switch (type) {
		case CANDLE:
			return new CandleIndicator();
		case TICK:
			return new TickIndicator();
		case SMA:
			return new SmaIndicator();
		case EMA:
			return new EmaIndicator();
		case BB:
			return new BollingerIndicator();
		case ICHIMOKU:
			return new IchimokuIndicator();
		case AVERAGE_CANDLE:
			return new AverageCandleIndicator();
		case MACD:
			return new MacdIndicator();
		case RSI:
			return new RsiIndicator();
		case DMI:
			return new DmiIndicator();
		case STOCASTICS:
			return new StochasticIndicator();
		case RCI:
			return new RciIndicator();
		default:
			// NULL and any type without a case get the shared default, not a new object.
			return DEFAULT;
		}
	}

	/**
	 * Never returns null; a type that was not built gives the shared default.
	 */
	public Indicator get(IndicatorType type) {
		final Indicator ret = indicators.get(type);
		if (ret != null) {
			return ret;
		}
		return DEFAULT;
	}

	/**
	 * Returns the longest line source across all built indicators, or 0 when none were built;
	 * shifted lines such as the Ichimoku spans can be longer than the input.
	 */
	public int getMaxSize() {
		int ret = 0;
		for (IndicatorType type : indicators.keySet()) {
			for (ChartRequest plot : indicators.get(type).getPlots()) {
				ret = Math.max(ret, plot.getSource().size());
			}
		}
		return ret;
	}

	public void truncate(int size) {
		for (IndicatorType type : indicators.keySet()) {
			for (ChartRequest plot : indicators.get(type).getPlots()) {
				// The same size is passed to every plotted source, including sources shared with
				// other lines, such as the tick line that plots the input itself.
				plot.getSource().setMinSize(size);
			}
		}
	}
}
