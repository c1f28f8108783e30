/*
 * Maps each chart indicator type to a configuration object through one switch, so callers get the
 * settings class for an indicator without naming the concrete config classes.
 */
package chart.factory;

import app.chart.indicator.Indicator;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigAverageCandle;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigBB;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigCandle;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigDMI;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigEMA;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigIchimoku;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigMACD;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigNULL;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigRCI;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigRSI;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigSMA;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigStocastics;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigTick;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.IChartConfig;

public class ChartConfigFactory {

	/**
	 * A single instance is shared by every call whose type has no case below. Any state it holds
	 * is therefore common to all those callers, unlike the per-case results.
	 */
	private static final ChartConfigNULL DEFAULT_CONFIG = new ChartConfigNULL();

	/**
	 * Each matched type yields a new instance on every call, so a caller can change the returned
	 * config without affecting other callers.
	 */
	public static IChartConfig createConfig(Indicator.IndicatorType t) {
		// A switch on a null enum value throws NullPointerException, so t must not be null.
		switch (t) {
		case CANDLE:
			return new ChartConfigCandle();
		case TICK:
			return new ChartConfigTick();
		case ICHIMOKU:
			return new ChartConfigIchimoku();
		case AVERAGE_CANDLE:
			return new ChartConfigAverageCandle();
		case SMA:
			return new ChartConfigSMA();
		case EMA:
			return new ChartConfigEMA();
		case RSI:
			return new ChartConfigRSI();
		case STOCASTICS:
			return new ChartConfigStocastics();
		case RCI:
			return new ChartConfigRCI();
		case MACD:
			return new ChartConfigMACD();
		case BB:
			return new ChartConfigBB();
		case DMI:
			return new ChartConfigDMI();
		
		// Any type without its own case falls through here and leaves the switch, so it gets the
		// shared default config.
		default:
			break;
		}
		return DEFAULT_CONFIG;
	}
}
