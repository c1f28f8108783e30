/*
 * Draws a currency-pair price chart on a SurfaceView: candles, lines, bars and cloud fills in the
 * panes that ChartLayout supplies, with time and price grids, the latest close, a touch-selected
 * price and bar, and optional dashed ask and bid lines. setChartData trims the bars to a cap,
 * wraps them in a ChartDataList and an IndicatorManager, rebuilds the layout and redraws.
 * appendData merges new bars into the list and reloads it through setChartData. Each draw builds a
 * fresh PlotState from the data set, the main pane rect, the candle width and scrollOffset, and
 * every pane reuses it. Touch events scroll or select and then redraw; the slider sets the scale.
 * chartActivity is dereferenced without null checks, and hasData (a non-null dataMode) gates
 * drawing and touch.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ChartActivity;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import app.alert.AppUtil;
import chart.ChartBar;
import chart.ChartBar.Interval;
import chart.ChartDataList;
import chart.ChartDataSource;
import chart.ChartLayout;
import chart.ChartLayout.Pane;
import chart.ChartRequest;
import chart.EmptyRateData;
import chart.PlotState;
import chart.SeekBarCallback;
import app.chart.indicator.Indicator;
import app.chart.indicator.Indicator.IndicatorType;
import app.chart.indicator.IndicatorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SurfaceHolder.Callback so that surface events reach this view through the holder
 * registered in initHolder.
 */
public final class ChartView extends SurfaceView implements SurfaceHolder.Callback {

    public enum ChartStyle {
    	CANDLE,
    	LINE,
    	BAR
    }
    
    // dimensions for rendering
    private static int maxCandles = 300;
    /**
     * Together with maxCandles (300), this bounds the bar list. It also spaces the time axis: a
     * grid line goes at every index divisible by this value.
     */
    private static int trimStep = 10; //# of candles remove when new data arrives
    
    /**
     * Candle spacing factor: candleWidth is scale * 14, so the default of 0.5 gives 7 px.
     * setSliderValue keeps it between scaleMin and scaleMax.
     */
    private float scale = 0.5f;
    /**
     * Loaded once in the static block below. drawCandles fills a body blue when its open y is at
     * or below its close y, and red otherwise.
     */
    private static final int candleBlueColor;
    private static final int candleRedColor;
    private static final int ichimokuCloudColor;
    
    /**
     * Pixel text size for all chart text; it also sets the vertical offsets that centre labels on
     * their lines.
     */
    private static int textSize = 14; //px

    // touch properties
    private int lastTouchX = 0;
    /**
     * Last touch position. scrollBy measures drag distance from lastTouchX, and a move to the same
     * point is ignored.
     */
    private int lastTouchY = 0;
    
    // price or date selection
    private float selectedPrice; //vY = value Y as in chart values (not screen Y)
    /**
     * -1 means no bar is selected, and drawSelectedCandle then shows the latest bar in the quote
     * header. trimChartData shifts this index by the number of bars it removes, so it can drop
     * below zero.
     */
    private int selectedIndex = -1;
    
    // scrolling offset
    private int scrollOffset = 0;
    
    // parent context
    private ChartActivity chartActivity;
    
    // bitmaps
    private Bitmap topRateBitmap;
    /**
     * Decoded in loadBitmaps. The top box marks the selected price, the date box the selected bar,
     * and the bottom box the latest close.
     */
    private Bitmap dateBitmap;
    private Bitmap bottomRateBitmap;
    
    // slider components
    private static int sliderStep = 20;
    /**
     * Never assigned, so it keeps the float default of 0 and the slider spans 0 to sliderMax.
     */
    private static float sliderMin;
    private static float scaleMax = 0.6f;
    private static float scaleMin = 0.4f;
    private static float sliderMax = 200f;
    /**
     * Must be set through setSeekBar before zoomIn, zoomOut or setSliderValue, which use it
     * without a null check.
     */
    private SeekBarCallback seekBar = null;
    
    // chart data
    private List<ChartBar> chartData;
    /**
     * Rebuilt around chartData on every setChartData call; PlotState reads indexes and values from
     * it.
     */
    private ChartDataList dataSet;
	/**
	 * Built on dataSet and handed to ChartLayout, which answers seriesForPane from it.
	 */
	private IndicatorManager viewport;
	/**
	 * Bar interval of the loaded data. Null means nothing is loaded, which is what hasData tests.
	 */
	private Interval dataMode;

	// chart UI components
    private ChartLayout layout;
    private SurfaceHolder holder;

    static {
    	// Runs at class load, so the application instance must already exist before any ChartView
    	// is created.
    	ForexAndroidApplication app = ForexAndroidApplication.getInstance();
    	candleBlueColor = app.getResources().getColor(R.color.chart_candle_blue);
    	candleRedColor = app.getResources().getColor(R.color.chart_candle_red);
    	ichimokuCloudColor = app.getResources().getColor(R.color.chart_data_ichimoku_cloud);
    }
    
    // stub object if selectedIndex = -1 so code doesn't need to be branched
    private final static EmptyRateData emptyData = new EmptyRateData();
	/**
	 * Last size given to updateLayout. renderBitmap overrides it briefly and then restores it.
	 */
	private int viewWidth; //screen width
	private int viewHeight; //screen height

	
	/**
	 * The ask and bid rates are drawn as dashed lines only while this is true; a rate of 0 or less
	 * is skipped by drawDashedLine.
	 */
	private boolean tateRateShown; // should TATE rates be displayed
	private float tateAskRate; // TATE ask rate
	private float tateBidRate; // TATE bid rate
	
	/**
	 * Converts a screen y to a price using the plot's current min/max range, which onTouchEvent
	 * sets to the main pane before calling this.
	 */
	private void selectPriceAt(final int y, final PlotState state) {
		selectedPrice = state.priceAtY(y);
	}
	
	private void selectIndexAt(final int x, final PlotState state) {
		selectedIndex = state.indexAtX(x);
	}
	
	/**
	 * Marks the latest close at the right edge of the main pane. Nothing is drawn when there is no
	 * data (the value is 0) or when the price falls outside the pane.
	 */
	private void drawCurrentPrice(final Canvas canvas, final PlotState plot) {
		final Rect mainRect = layout.getPaneRect(Pane.MAIN);
		float vY = getCurrentVY();
		if (vY <= 0)
			return;
		int y = plot.yForPrice(vY);
		if (y < mainRect.top)
			return;
		if (y > mainRect.bottom)
			return;
		
		// bottom Rate box
		int w = mainRect.right;
		// Centres the box bitmap vertically on the price line; the +1 nudges it down one pixel.
		int h = y - bottomRateBitmap.getHeight() / 2 + 1;
		canvas.drawBitmap(bottomRateBitmap, w, h, null);

		// rate text
		String text = AppUtil.formatFloat(vY, ForexAndroidApplication.getInstance().getPairPrecision(chartActivity.getCurrencyPair()));
		int ts = textSize;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(ts);
		paint.setColor(0xFFFFFFFF);
		paint.setTextAlign(Align.CENTER);
		int dx = 3;
		// The text is centred at 33 px right of the plot edge, and half the text size is added so
		// the baseline sits centred on the line.
		canvas.drawText(text, plot.clipRect.right + 30 + dx, y + ts/2, paint);
	}
	
	/**
	 * Draws a full-width line across the main pane with a 4-on, 2-off dash. An unset rate of 0 is
	 * skipped by the vY check.
	 */
	private void drawDashedLine(final Canvas canvas, final PlotState plot, final float vY, final int color) {
		if (vY <= 0)
			return;
		final Rect mainRect = layout.getPaneRect(Pane.MAIN);
		int y = plot.yForPrice(vY);
		if (y < mainRect.top)
			return;
		if (y > mainRect.bottom)
			return;
		Paint paint = new Paint();
		paint.setPathEffect(new DashPathEffect(new float[]{4, 2, 4, 2}, 0));
		paint.setStrokeWidth(3);
		paint.setColor(color);
		canvas.drawLine(mainRect.left, y, mainRect.right, y, paint);
	}
	
	/**
	 * Draws a grey horizontal line, a box and the formatted price for the touch-selected price. A
	 * price of 0 means none is selected.
	 */
	private void drawSelectedPrice(final Canvas canvas, final PlotState plot) {
		if (selectedPrice <= 0)
			return;
		
		final Rect mainRect = layout.getPaneRect(Pane.MAIN);
		int y = plot.yForPrice(selectedPrice);
		if (y < mainRect.top)
			return;
		if (y > mainRect.bottom)
			return;
		
		// horizontal rate line
		Paint paint = new Paint();
		paint.setStrokeWidth(1);
		paint.setColor(0xFF6C6C6C);
		canvas.drawLine(mainRect.left, y, mainRect.right, y, paint);
		
		// top Rate box
		int w = mainRect.right;
		int h = y - topRateBitmap.getHeight() / 2 + 1;
		canvas.drawBitmap(topRateBitmap, w, h, null);

		// rate text

		String text = AppUtil.formatFloat(selectedPrice, ForexAndroidApplication.getInstance().getPairPrecision(chartActivity.getCurrencyPair()));
		int ts = textSize;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(ts);
		paint.setColor(0xFFFFFFFF);
		paint.setTextAlign(Align.CENTER);
		int dx = 3;
		canvas.drawText(text, plot.clipRect.right + 30 + dx, y + ts/2, paint);
	}

	/**
	 * Updates the activity's quote header on every draw: with the latest bar when nothing is
	 * selected, otherwise with the selected bar. It then draws a vertical marker and a date box
	 * for a selected bar that lies inside the bottom area.
	 */
	private void drawSelectedCandle(final Canvas canvas, final PlotState plot) {
		if (selectedIndex < 0) {
			// show latest quote along with moving average
			chartActivity.showQuote(dataMode, getLatestData()); 
			return;
		}
		chartActivity.showQuote(dataMode, getData(selectedIndex));
		// When the index lies past the last bar, getData has already returned the empty stub for
		// the quote, and no marker is drawn.
		if (selectedIndex < 0 || selectedIndex >= dataSet.size())
			return;
		final int x = plot.xForIndex(selectedIndex);
		final Rect chartRect = layout.getChartRect();
		final Rect bottomRect = layout.getBottomRect();
		if (x < bottomRect.left)
			return;
		if (x > bottomRect.right)
			return;
		
		// vertical bar
		Paint paint = new Paint();
		paint.setStrokeWidth(1);
		paint.setColor(0xFF6C6C6C);
		// The line runs from the top of the bottom (date) area up to the top of the chart rect,
		// crossing every pane.
		canvas.drawLine(x, bottomRect.top, x, chartRect.top, paint);
		
		// bottom date box
		int w = x - dateBitmap.getWidth() / 2;
		int h = bottomRect.top;
		canvas.drawBitmap(dateBitmap, w + 1, h, null);

		// candle date
		String text = getData(selectedIndex).formatForPeriod(dataMode);
		int ts = textSize;
		int dy = dateBitmap.getHeight();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(ts);
		paint.setColor(0xFFFFFFFF);
		paint.setTextAlign(Align.CENTER);
		canvas.drawText(text, x, bottomRect.top + textSize + 5, paint);
	}

	// skips series without plots and puts candle series first
	private List<Indicator> filterSeries(final List<Indicator> series) {
		// Candle series are inserted at index 0 so they are drawn first and line series paint over
		// them. If there are several candle series, they end up in reverse order.
		List<Indicator> filtered = new ArrayList<Indicator>();
		for (final Indicator es : series) {
			if (es.getPlots().isEmpty())
				continue;
			if (es.getType() == IndicatorType.AVERAGE_CANDLE || es.getType() == IndicatorType.CANDLE) 
				filtered.add(0, es); 
			else 
				filtered.add(es);
		}
		return filtered;
	}

	/**
	 * Caps the list by dropping the oldest bars in whole steps of trimStep. For example, 315 bars
	 * with a cap of 300 give remove = 15 and shift = 10 * (1 + 1) = 20, leaving 295. An exact
	 * remove of 10 still shifts 20.
	 */
	private void trimChartData() {
		if (chartData == null || chartData.size() == 0)
			return;
		if (chartData.size() <= maxCandles)
			return;
		int remove = chartData.size() - maxCandles; 
		// round up to next trimStep
		int shift = trimStep * (1 + remove / trimStep);
		// Copies the tail into a new list, so chartData no longer refers to the caller's list.
		chartData = new ArrayList<ChartBar>(chartData.subList(shift, chartData.size()));
		// Keeps the selection on the same bar. Because the shift is a multiple of trimStep, the
		// time-axis lines also stay on the same bars.
		selectedIndex -= shift;
	}

	/**
	 * Returns whether chartData changed. For interval data, a bar with the same time as the last
	 * one overwrites it, an older bar is dropped, and a newer bar is appended. Tick data is always
	 * appended.
	 */
	private boolean mergeLatest(ChartBar newData) {
        ChartBar oldData = getLatestData();
        
        if (oldData == null) {
               return false;
        }
        
        if (!dataMode.isTick()) {
	        int comp = oldData.getCalendar().compareTo(newData.getCalendar());
	        if (comp == 0) {
	               // ignore if data hasn't changed
	               if (oldData.equals(newData))
	                     return false;
	               
	               // copy new data to old
	               oldData.copyFrom(newData);
	               // Updates the last bar in place rather than replacing the list entry.
	               return true;
	        } else if (comp > 0) {
	               // ignore data older than the latest bar
	               return false;
	        }
        }

        chartData.add(newData);
        return true;
	}

	/**
	 * Passes the indicator manager's maximum size to the data set as its minimum size, then
	 * truncates the manager to that same size.
	 */
	private void syncViewport() {
		int size = viewport.getMaxSize();
		dataSet.setMinSize(size);
		viewport.truncate(size);
	}

	/**
	 * For example, the default scale of 0.5 gives 7 px per bar.
	 */
	private float candleWidth() {
		return scale * 14f;
	}

	/**
	 * Finds the combined min/max of all plots in a pane by pointing plot.dataSource at each source
	 * in turn, then restores the original source. An empty pane leaves min at Float.MAX_VALUE and
	 * max at -Float.MAX_VALUE.
	 */
	private void computePriceRange(final PlotState plot, final Pane panel) {
		// get panel items
		ChartDataSource save = plot.dataSource;
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		for (final Indicator series : layout.seriesForPane(panel)) {
			for (final ChartRequest source : series.getPlots()) {
				plot.dataSource = source.getSource();
				plot.computeMinMax();
				min = Math.min(min, plot.minValue);
				max = Math.max(max, plot.maxValue);
			}
		}
		plot.dataSource = save;
		plot.minValue = min;
		plot.maxValue = max;
	}

	/**
	 * Returns the latest close, or 0 when there are no bars; callers treat 0 as nothing to draw.
	 */
	private float getCurrentVY() {
		ChartBar data = getLatestData();
		if (data == null) {
			return 0f;
		}
		float vY = data.getClose();
		return vY;
	}

	private void redraw() {
		if (!hasData()) {
			return;
		}
		// lockCanvas can return null while the surface is not ready, and the frame is then
		// skipped.
		Canvas canvas = holder.lockCanvas();
		if (canvas == null) {
			return;
		}
		
		drawChart(canvas);
		holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * The order matters: the background comes first, and one PlotState is shared by all panes.
	 * Each pane sets its own clip and range, so the main pane's clip and range are restored before
	 * the overlays are drawn. Labels are drawn last so they sit on top of the series.
	 */
	private void drawChart(Canvas canvas) {
		if (canvas == null)
			return;
		
		drawBackground(canvas);
		final PlotState plot = new PlotState();
		// configure may correct the requested scroll offset; the corrected value is saved back so
		// that later draws and touches start from it.
		plot.configure(dataSet, layout.getPaneRect(Pane.MAIN), candleWidth(), scrollOffset, dataMode.isTick());
		
		// save scroll offset
		scrollOffset = plot.scrollOffset;
		
		// draw X axis
		drawTimeAxis(canvas, plot);
		
		// draw panels
		for (Pane pane : Pane.values()) {
			drawPanel(canvas, plot, pane);
		}
		
		// posting info - call after y axis is written
		plot.clipRect = layout.getPaneRect(Pane.MAIN);
		// The pane loop leaves the plot with the last pane's rect and range, so the main pane's
		// values are recomputed for the price overlays.
		computePriceRange(plot, Pane.MAIN);
		drawCurrentPrice(canvas, plot);
		drawSelectedPrice(canvas, plot);
		drawSelectedCandle(canvas, plot);

		if (tateRateShown) {
			drawDashedLine(canvas, plot, tateAskRate, 0xFF019EEF);
			drawDashedLine(canvas, plot, tateBidRate, 0xFFE50000);
		}
		
		drawPanelLabels(canvas);
	}

	private void drawPanelLabels(Canvas canvas) {
		for (Pane pane : Pane.values()) {
			drawLabels(canvas, pane);
		}
		
	}
	
	//draw the axes box
	private static void drawAxes(Canvas canvas, PlotState plot) {
		Paint paint = new Paint();
		paint.setColor(0xFF6C6C6C);
		paint.setStrokeWidth(2);
		// right side
		canvas.drawLine(plot.clipRect.right, plot.clipRect.bottom, 
							plot.clipRect.right, plot.clipRect.top, paint);
		
		// bottom
		canvas.drawLine(plot.clipRect.right, plot.clipRect.bottom, 
				plot.clipRect.left, plot.clipRect.bottom, paint);
	}

	/**
	 * Draws a 3 px wide histogram bar from the zero-price line to each value, red when the value
	 * is at least the previous one and blue otherwise. NaN values are skipped.
	 */
	private static void drawBars(Canvas canvas, PlotState plot) {
		Paint postive = new Paint();
		Paint negative = new Paint();
		postive.setStyle(Style.FILL);
		postive.setColor(0xFFFF0000);
		negative.setStyle(Style.FILL);
		negative.setColor(0xFF0000FF);
		
		for (int i = plot.startIndex; i < plot.endIndex; i++) {
			float value = plot.dataSource.valueAt(i);
			if (Float.isNaN(value))
				continue;
			int x = plot.xForIndex(i);
			// Index 0 has no previous value, so it is compared with 0.
			float previous = (i - 1 >= 0 && i - 1 < plot.dataSource.size()) ? 
								plot.dataSource.valueAt(i - 1) : 0f;
			Paint paint = value >= previous ? postive : negative;
			int y = plot.yForPrice(value);
			int y0 = plot.yForPrice(0.0);
			canvas.drawRect(x - 1, (y >= y0) ? y0 : y, x + 2, (y >= y0) ? y : y0, paint);
		}
	}

	/**
	 * For each visible bar, draws a white high-low wick and a 5 px body spanning the open and
	 * close y values.
	 */
	private static void drawCandles(Canvas canvas, PlotState plot) {
		// paints
		Paint white = new Paint();
		Paint red = new Paint();
		Paint blue = new Paint();
		white.setColor(0xFFFFFFFF);
		white.setStrokeWidth(1);
		red.setStyle(Style.FILL);
		red.setColor(candleRedColor);
		blue.setStyle(Style.FILL);
		blue.setColor(candleBlueColor);
		
		for (int i = plot.startIndex; i < plot.endIndex; i++) {
			int x = plot.xForIndex(i);

			int high = plot.yForPrice(plot.dataSource.highAt(i));
			int low = plot.yForPrice(plot.dataSource.lowAt(i));
			canvas.drawLine(x, low, x, high, white);
			
			int open = plot.yForPrice(plot.dataSource.openAt(i));
			int close = plot.yForPrice(plot.dataSource.closeAt(i));
			// The min/max of open and close give top and bottom, since drawRect expects top above
			// bottom.
			canvas.drawRect(x - 2, (open >= close) ? close : open, x + 3, //width 5 
								(open >= close) ? open : close, (open >= close) ? blue : red);
		}
	}

	/**
	 * Lays out series labels left to right from x = 5 at 20 px below the pane top, spaced 60 px
	 * for Ichimoku and 100 px otherwise. Text before a tab is drawn alone. The part from the tab
	 * onward works as a group key: a change of key starts a new row 15 px lower.
	 */
	private void drawLabels(Canvas canvas, Pane pane) {
		final Rect rect = layout.getPaneRect(pane); 
		int y = rect.top + 20;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);

		int x = 5;
		String prev = ""; //used for text with multiple series
		for (Indicator series : layout.seriesForPane(pane)) {
			
			int dx = series.getType() == IndicatorType.ICHIMOKU ? 60 : 100;
			
			for (ChartRequest source : series.getPlots()) {
				
				if (source.getLabel().toString().equals("")) continue; 
				
				String text = source.getLabel().toString();
				boolean mSplit = false; //multi-row series
				
				int index = text.indexOf("\t");
				if (index != -1) {
					String next = text.substring(index);
					// The first tabbed label, or one with the same key as the one before, stays on
					// the current row.
					if (prev.equals("") || next.equals(prev)) {
						text = text.substring(0, index);
						mSplit = true;
					} else {
						text = text.substring(0, index);
						y += 15;
						x = 5;
						mSplit = true;
					}
					prev = next;
				} 

				// The OSC label is replaced by two fixed up/down strings in red and blue, and the
				// spacing for the labels after it narrows to 50 px.
				if (source.getLabel().equals("OSC")) {
					paint.setColor(0xFFFF0000);
					canvas.drawText(ForexAndroidApplication.getInstance().getString(R.string.main_014_text_osc_up), x, y, paint);
					x += 50;
					paint.setColor(0xFF0000FF);
					canvas.drawText(ForexAndroidApplication.getInstance().getString(R.string.main_014_text_osc_down), x, y, paint);
					x += 50;
					dx = 50; //spacing for the following labels
				} else {
					// The value of getSeriesIndex is used directly as the paint colour, as it is
					// in drawLine.
					paint.setColor(source.getSeriesIndex());
					if (mSplit) {
						canvas.drawText(text, x, y, paint);
					} else {
						canvas.drawText(source.getLabel(), x, y, paint);
					}
			        x += dx;
				}
			}
		}
	}

	/**
	 * Skips empty panes. Otherwise it sets the plot's clip and value range for the pane, draws the
	 * grid with the formatting of the pane's first series, then draws the series with candles
	 * first and the axes on top.
	 */
	private void drawPanel(final Canvas canvas, final PlotState plot, 
							final Pane pane) {
		final List<Indicator> sources = layout.seriesForPane(pane);
		if (sources.size() == 0)
			return;
		plot.clipRect = layout.getPaneRect(pane);
		computePriceRange(plot, pane);
		drawPriceAxis(canvas, plot, sources.get(0).getType());
		for (final Indicator series : filterSeries(sources)) {
			drawSeries(canvas, plot, series, pane);
		}

		// axies
		drawAxes(canvas, plot);
	}

	private void drawSeries(final Canvas canvas, final PlotState plot, 
			final Indicator series, final Pane pane) {
		
		// Clips to the pane so that values outside the computed range do not spill into other
		// panes; restore below undoes this clip.
		canvas.save();
		canvas.clipRect(plot.clipRect);

		ChartRequest source1 = null, source2 = null; //for drawing cloud
		
		for (final ChartRequest source : series.getPlots()) {
			plot.dataSource = source.getSource();
			switch (source.getChartType()) {
			case CANDLE:
				drawCandles(canvas, plot);
				break;
			case LINE:
				drawLine(canvas, plot, source.getSeriesIndex());
				break;
			case BAR:
				drawBars(canvas, plot);
				break;
			default:
				break;
			}
			// Plots whose labels start with SKS1 and SKS2 are kept, and when both exist the area
			// between them is filled after the series' lines.
			if (source.getLabel().startsWith("SKS1")) {
				source1 = source;
			}
			if (source.getLabel().startsWith("SKS2")) {
				source2 = source;
			}
		}
		
		if (source1 != null && source2 != null) {
			drawCloud(canvas, plot, source1.getSource(), source2.getSource());
		}

		//restore original clip
		canvas.restore();
	}
	
	/**
	 * For each visible index where both lines have values, adds a quad from the previous column's
	 * pair to the current pair. The quads go into one path filled in a single call. A skipped NaN
	 * index makes the next quad bridge from the last valid column.
	 */
	private static void drawCloud(final Canvas canvas, final PlotState plot, 
			final ChartDataSource source1, final ChartDataSource source2) {
		Paint cloudGreen = new Paint();
		cloudGreen.setStyle(Style.FILL);
		cloudGreen.setColor(ichimokuCloudColor);
		Path path = new Path();

		Point p1 = null;
		Point p2 = null;
		
		for (int i = plot.startIndex; i < plot.endIndex; i++) {
			if (Float.isNaN(source1.valueAt(i))) continue;
			if (Float.isNaN(source2.valueAt(i))) continue;
			
			int x = plot.xForIndex(i);

			int y1 = plot.yForPrice(source1.valueAt(i));
			int y2 = plot.yForPrice(source2.valueAt(i));
			
			Point p3 = new Point(x, y1 < y2 ? y1 : y2); //smaller y
			Point p4 = new Point(x, y1 < y2 ? y2 : y1); //larger y

			if (p1 != null && p2 != null) {
				//add cloud polygon from previous to current points
				path.moveTo(p1.x, p1.y);
				path.lineTo(p2.x, p2.y);
				path.lineTo(p4.x, p4.y);
				path.lineTo(p3.x, p3.y);
				path.close();
			}
			p1 = p3;
			p2 = p4;
		}
		canvas.drawPath(path, cloudGreen);
	}
	
	/**
	 * Loops from index 0 so that lines land on indices divisible by trimStep, then skips those
	 * before startIndex or right of the clip. Indices past the last bar get a line but no date.
	 */
	private void drawTimeAxis(Canvas canvas, PlotState plot) {
		// paints
		Paint p = new Paint();
		p.setStrokeWidth(1);
		p.setColor(0xFF424242);
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextAlign(Align.CENTER);
		
		final Rect chartRect = layout.getChartRect();
		final Rect bottomRect = layout.getBottomRect();
		for (int i = 0; i < plot.endIndex; i++) {
			if (i % trimStep != 0) {
				continue;
			}
			if (i < plot.startIndex) {
				continue;
			}
			final int x = plot.xForIndex(i);
			if (x > plot.clipRect.right)
				continue;
			// vertical line
			canvas.drawLine(x, chartRect.top, x, bottomRect.top, p);
			
			if (i < chartData.size()) {
				// draw date text
				canvas.drawText(getData(i).formatForPeriod(dataMode), x, bottomRect.top + textSize + 5, textPaint);
			}
		}
	}

	// draws horizontal grid lines and price labels
	private void drawPriceAxis(Canvas canvas, PlotState plot, IndicatorType chartType) {
		// Grid prices begin at firstGridPrice and step up until they pass maxValue plus one step.
		// Lines outside the clip are skipped, and labels are skipped within 10 px of the clip's
		// top or bottom.
		final double step = plot.gridStep();
		double top = plot.firstGridPrice(step);

		// paints
		Paint strokePaint = new Paint();
		strokePaint.setStrokeWidth(1);
		strokePaint.setColor(0xFF424242);
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextAlign(Align.LEFT);

		for (; top < plot.maxValue + step; top += step) {
			float y = plot.yForPrice(top);
			final Rect mainRect = plot.clipRect;
			if (y > mainRect.bottom || y < mainRect.top)
				continue;
			// horizontal line
			canvas.drawLine(mainRect.left, y, mainRect.right, y, strokePaint);

			// draw price text (don't draw too near limits)
			if (y > mainRect.bottom - 10 || y < mainRect.top + 10)
				continue;
			
			final String text = chartType.formatValue(top, chartActivity.getCurrencyPair());
			
			canvas.drawText(text, plot.clipRect.right + 4, y + textSize / 2.0f, textPaint);
		}
	}

	/**
	 * Draws a 2 px antialiased polyline through the current data source's visible values, skipping
	 * indexes outside the source and NaN values.
	 */
	private void drawLine(final Canvas canvas, final PlotState plot, final int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);
		ChartDataSource source = plot.dataSource;

		float px = 0f, py = 0f; //previous x and y
		for (int i = plot.startIndex; i < plot.endIndex; i++) {
			if (i < 0 || i >= source.size())
				continue;
			if (Float.isNaN(source.valueAt(i))) continue;
			final float x = plot.xForIndex(i);
			final float y = plot.yForPrice(source.valueAt(i));
			// A segment is drawn only when the previous index also has a value, so NaN gaps stay
			// open. The i > 0 check keeps valueAt from being called with -1, and the startIndex
			// check keeps the first visible point from being joined to an unset previous point.
			if (i > 0 && i > plot.startIndex && !Float.isNaN(source.valueAt(i - 1))) {
				canvas.drawLine(px, py, x, y, paint);
			}
			px = x;
			py = y;
		}
	}

	/**
	 * Returns the shared empty stub for any out-of-range index so callers need no null or bounds
	 * checks.
	 */
	private ChartBar getData(final int index) {
		if (index < 0)
			return emptyData;
		if (index >= chartData.size())
			return emptyData;
		return chartData.get(index);
	}

	/**
	 * Does nothing after the first call, so calling it from both the constructor and setSize
	 * registers the callback only once.
	 */
	private void initHolder() {
		if (holder != null)
			return;
		holder = super.getHolder();
		holder.addCallback(this);
		holder.setSizeFromLayout();
	}

	private void loadBitmaps(final Context context) {
		Resources res = context.getResources();
		Options opt = new Options();
		// inPurgeable lets the decoded pixel memory be reclaimed by the system.
		opt.inPurgeable = true;
		topRateBitmap = BitmapFactory.decodeResource(res, R.drawable.main_014_lb_rate_slider_01, opt);
		dateBitmap = BitmapFactory.decodeResource(res, R.drawable.main_014_lb_date_slider, opt);
		bottomRateBitmap = BitmapFactory.decodeResource(res, R.drawable.main_014_lb_rate_slider_02, opt);
	}

	/**
	 * Adds the horizontal drag distance since the previous touch event; the next
	 * PlotState.configure call may correct the result.
	 */
	private void scrollBy(int x) {
		int delta = x - lastTouchX;
		scrollOffset += delta;
	}
	
	// ----- end private methods -----
	
	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor, resource loading and the holder setup are skipped.
		if (isInEditMode()) 
			return;
		loadBitmaps(context);
		initHolder();
	}
	
	/**
	 * Paints the surface black and then clears the data, the selection and the scroll, so hasData
	 * becomes false. The layout and holder are kept, and drawOnSurface needs both.
	 */
	public void reset() {
		drawOnSurface();
		
		dataMode = null;
		chartData = null;
		dataSet = null;
		viewport = null;
		
		selectedPrice = 0;
		selectedIndex = -1;
		scrollOffset = 0;
		
		chartActivity.hideHeaders();
	}
	
	/**
	 * The order of steps matters: trim before wrapping, build the indicator manager on the new
	 * data set and sync it, then build the layout from that manager and redraw.
	 */
	public synchronized void setChartData(Interval dataMode, List<ChartBar> data) {
		this.dataMode = dataMode;
		this.chartData = data;
		
        // remove old data
		trimChartData();
        
        // load into data set
        dataSet = new ChartDataList(chartData);
		viewport = new IndicatorManager(dataSet, this.dataMode.isTick(), getOrientation());
        syncViewport();
        
        // reset layout
		layout = new ChartLayout(chartActivity, viewWidth, viewHeight, getOrientation(), viewport);
        redraw();
	}
	
	/**
	 * Rebuilds the layout for the new size and redraws. The holder is set up again in case the
	 * constructor skipped it.
	 */
	public void setSize(final int w, final int h) {
		// set layout
		updateLayout(w, h);
		initHolder();
		redraw();
	}
	
	/**
	 * Used to update layout without updating surface
	 */
	public void updateLayout(final int w, final int h) {
		// The layout is built with whatever viewport is current, which is null before the first
		// setChartData call.
		this.viewWidth = w;
		this.viewHeight = h;
		layout = new ChartLayout(chartActivity, viewWidth, viewHeight, getOrientation(), viewport);

	}
	

	public void zoomIn() {
		int progress = seekBar.getProgress();
		// Snaps up to the next multiple of sliderStep: progress 45 gives 65 / 20 * 20 = 60.
		setSliderValue((progress + sliderStep) / sliderStep * sliderStep);
	}

	public void zoomOut() {
		int progress = seekBar.getProgress();
		// Snaps down with integer division: progress 45 gives 20, and progress 10 gives -10 / 20 =
		// 0.
		setSliderValue((progress - sliderStep) / sliderStep * sliderStep);
	}

    /**
     * Ignores updates until data is loaded or when the list is empty. It merges each item into the
     * last bar or appends it, and reloads only when something changed.
     */
    public void appendData(List<ChartBar> newData) {
        boolean mod = false;
        
        // stop if no data loaded
        if (!hasData())
        	return;
        
        if (newData.size() == 0)
        	return;
        
        for (ChartBar item : newData) {
            // The chart is rebuilt if any item's merge changed the data.
            mod |= mergeLatest(item);
        }

        // skip redraw if no data was merged
        if (!mod)
        	return;
        
        // reload data
        setChartData(dataMode, chartData);
	}
	
	/**
	 * Clears the surface to the background colour without drawing the chart.
	 */
	public void drawOnSurface() {
		Canvas canvas = holder.lockCanvas();
		if (canvas == null)
			return;
		drawBackground(canvas);
		holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * Fills the layout's screen rect with black. layout must already exist.
	 */
	public void drawBackground(final Canvas canvas) {
		Rect screenRect = layout.getScreenRect();
		if (screenRect == null) return;
		Paint paint = new Paint();
		paint.setColor(0xFF000000);
		canvas.drawRect(screenRect, paint);
	}

	@Override 
	public boolean gatherTransparentRegion(Region region){
		return true;
	}
	
    // ----- accessors -----
	
	public ChartActivity getChartActivity() {
		return chartActivity;
	}
	
	public List<ChartBar> getChartData() {
		return chartData;
	}

	/**
	 * Returns the newest bar, or null when there is no list or it is empty.
	 */
	public ChartBar getLatestData() {
        if (chartData == null)
            return null;
        
        if (chartData.size() == 0)
               return null;
        
        return chartData.get(chartData.size()-1);
	}
	
	// 1 for landscape, 0 otherwise
	public int getOrientation() {
		// The result is passed to IndicatorManager and ChartLayout when they are built.
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Renders the full chart at w × h into an RGB_565 bitmap without using the surface, then
	 * rebuilds the layout at the original size. Drawing still updates scrollOffset and the quote
	 * header.
	 */
	public Bitmap renderBitmap(int w, int h) {
		final int originalWidth = viewWidth;
		final int originalHeight = viewHeight;
		updateLayout(w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.setBitmap(bitmap);
		drawChart(canvas);
        updateLayout(originalWidth, originalHeight);
		return bitmap;
	}
    // ----- event handlers-----
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!hasData())
			return false;
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		
		final Rect mainRect = layout.getMainPaneRect();
		final Rect priceRect = layout.getAxisRect();
		final Rect timeRect = layout.getTechAreaRect();
		
		final PlotState plot = new PlotState(); //used to compute min/max
		plot.configure(dataSet, layout.getPaneRect(Pane.MAIN), candleWidth(), scrollOffset, dataMode.isTick());
		scrollOffset = plot.scrollOffset; // pick up correction if needed
		
		computePriceRange(plot, Pane.MAIN);
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (priceRect.contains(x, y)) {
				selectPriceAt(y, plot);
			} else if (timeRect.contains(x, y)) {
				selectIndexAt(x, plot);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// An unchanged move returns without storing the position or redrawing.
			if (x == lastTouchX && y == lastTouchY)
				return true;
			if (mainRect.contains(x, y)) {
				scrollBy(x);
			} else if (priceRect.contains(x, y)) {
				selectPriceAt(y, plot);
			} else if (timeRect.contains(x, y)) {
				selectIndexAt(x, plot);
			}
			break;
		}
		// Stored for every action, including release, so the next drag measures its delta from
		// here.
		lastTouchX = x;
		lastTouchY = y;
		
		redraw();
		
		return true;
	}

	public void setChartActivity(final ChartActivity chartActivity) {
		this.chartActivity = chartActivity;
	}

	public void setScale(float scale) {
		this.scale = scale;
		redraw();
	}

	public void setSeekBar(SeekBarCallback seekBar) {
		this.seekBar = seekBar;
	}

	public void setSliderValue(int value) {
		// Clamps the value to 0–200, then maps it linearly: scale = 0.2 / 200 * v + 0.4, so a
		// value of 100 gives 0.5, or 7 px per bar.
		int minSlider = (int) Math.min(Math.max(value, sliderMin), sliderMax);
		seekBar.setProgress(minSlider);
		setScale((scaleMax - scaleMin) / (sliderMax - sliderMin) * minSlider + scaleMin);
	}
	
	public void setTateAskRate(float tateAskRate) {
		// Each rate setter returns early when the value is unchanged, which avoids a needless
		// redraw.
		if (this.tateAskRate == tateAskRate)
			return;
		this.tateAskRate = tateAskRate;
		redraw();
	}

	public void setTateBidRate(float tateBidRate) {
		if (this.tateBidRate == tateBidRate)
			return;
		this.tateBidRate = tateBidRate;
		redraw();
	}

	public void setTateRateShown(boolean tateRateShown) {
		if (this.tateRateShown == tateRateShown)
			return;
		this.tateRateShown = tateRateShown;
		redraw();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Resizes the surface to the view's layout size whenever the surface changes.
		this.holder.setSizeFromLayout();
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Asks the activity to update the chart size once the surface exists.
		chartActivity.updateChartSize();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public boolean hasData() {
		// A non-null interval is the only check for loaded data; reset clears it.
		return dataMode != null;
	}

}
