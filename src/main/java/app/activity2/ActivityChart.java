package app.activity2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JComponent;

/**
 * The activities of one day as bars over 24 hours: each activity point starts a bar that lasts
 * until the next point or the end of the day. Higher bars for driving, then work, availability
 * and rest; colours come from the palette, indexed by the ActivityType order.
 */
public class ActivityChart extends JComponent {

	private static final long serialVersionUID = -4012695226340417393L;

	private static final int MARGIN = 20;

	private List activities;
	private Date day;
	private TimeZone timeZone = TimeZone.getTimeZone("UTC");
	private BasicStroke stroke = new BasicStroke(1f);
	/**
	 * The colour is picked by ActivityType ordinal modulo the palette length, so a shorter palette
	 * repeats its colours.
	 */
	private Color[] palette = { Color.RED, Color.BLUE, Color.GREEN, Color.GRAY, Color.LIGHT_GRAY };

	public ActivityChart(List activities, Date day) {
		this.activities = activities;
		this.day = day;
	}

	/**
	 * Starts without data.
	 */
	public void initialize() {
		activities = new ArrayList();
		day = null;
	}

	public void setupDisplay() {
		setPreferredSize(new Dimension(600, 120));
		setBackground(Color.WHITE);
		setOpaque(true);
	}

	public void setTimeZone(String timeZoneId) {
		timeZone = TimeZone.getTimeZone(timeZoneId);
		repaint();
	}

	public void setStroke(BasicStroke stroke) {
		this.stroke = stroke;
	}

	public void setPalette(Color[] palette) {
		this.palette = palette;
	}

	/**
	 * @param activities ActivityPoints of the day in time order
	 * @param day any time of the day shown
	 */
	public void setActivities(List activities, Date day) {
		this.activities = activities;
		this.day = day;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		int width = getWidth() - 2 * MARGIN;
		int height = getHeight() - 2 * MARGIN;
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		// When the chart is smaller than its margins, only the background is painted.
		if (width <= 0 || height <= 0) {
			return;
		}
		g2.setColor(Color.GRAY);
		g2.drawLine(MARGIN, MARGIN + height, MARGIN + width, MARGIN + height);
		for (int hour = 0; hour <= 24; hour += 2) {
			int x = MARGIN + hour * width / 24;
			g2.drawLine(x, MARGIN + height, x, MARGIN + height + 4);
			g2.drawString(Integer.toString(hour), x - 4, MARGIN + height + 16);
		}
		// The time axis is drawn even when there is no data.
		if (activities == null || day == null) {
			return;
		}
		// This is midnight of the shown day in the chart's time zone, which is UTC unless set.
		Calendar cal = Calendar.getInstance(timeZone);
		cal.setTime(day);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long dayStart = cal.getTimeInMillis();
		long dayLength = 86400000L;
		g2.setStroke(stroke);
		for (int i = 0; i < activities.size(); i++) {
			ActivityPoint point = (ActivityPoint) activities.get(i);
			long begin = Math.max(point.getTimeMillis() - dayStart, 0);
			long end = (i + 1 < activities.size()) ? ((ActivityPoint) activities.get(i + 1)).getTimeMillis() - dayStart
					: dayLength;
			end = Math.min(end, dayLength);
			// Zero-length bars and out-of-order points are skipped.
			if (end <= begin) {
				continue;
			}
			int level = levelOf(point.getType());
			// The position is begin * width / dayLength, computed in long. For example, noon at
			// width 560 gives 280.
			int x1 = MARGIN + (int) (begin * width / dayLength);
			int x2 = MARGIN + (int) (end * width / dayLength);
			int barHeight = level * height / 4;
			g2.setColor(palette[point.getType().ordinal() % palette.length]);
			// Every bar is at least one pixel wide, so very short activities still show.
			g2.fillRect(x1, MARGIN + height - barHeight, Math.max(x2 - x1, 1), barHeight);
		}
	}

	/**
	 * Bar height in quarters of the chart: driving 4, work 3, availability 2, rest and unknown 1.
	 */
	private static int levelOf(ActivityType type) {
		switch (type) {
			case DRIVING:
				return 4;
			case WORKING:
				return 3;
			case AVAILABILITY:
				return 2;
			default:
				return 1;
		}
	}
}
