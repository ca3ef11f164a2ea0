package app.activity2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JComponent;

import app.speed.api.SpeedBlockInfo;

/**
 * Speed over the 24 hours of one day, from the detailed speed blocks of a VU download (one speed
 * per second, km/h), with two horizontal marker lines. A click on the chart is passed on to the
 * action listeners.
 */
public class SpeedGraph extends JComponent {

	private static final long serialVersionUID = 5473011640229734436L;

	/**
	 * Speeds above 140 km/h are drawn at the top edge (see yOf).
	 */
	private static final int MAX_SPEED = 140;
	private static final int MARGIN = 30;

	private SpeedBlockInfo[] speedBlocks;
	private Date date;
	private TimeZone timeZone = TimeZone.getTimeZone("UTC");
	private BasicStroke stroke = new BasicStroke(1f);
	private Color color = Color.BLUE;
	private int lowMarker;
	private int highMarker;

	public SpeedGraph(SpeedBlockInfo[] speedBlocks, Date date) {
		this.speedBlocks = speedBlocks;
		this.date = date;
		setPreferredSize(new Dimension(600, 200));
		setBackground(Color.WHITE);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Every listener registered through addActionListener gets the same event.
				ActionEvent event = new ActionEvent(SpeedGraph.this, ActionEvent.ACTION_PERFORMED, "speed_graph_clicked");
				for (ActionListener listener : listenerList.getListeners(ActionListener.class)) {
					listener.actionPerformed(event);
				}
			}
		});
	}

	public void setTimeZone(String timeZoneId) {
		timeZone = TimeZone.getTimeZone(timeZoneId);
		repaint();
	}

	public void setStroke(BasicStroke stroke) {
		this.stroke = stroke;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * Speeds (km/h) at which a dashed marker line is drawn, for example 50 and 80.
	 */
	public void setMarkers(int lowMarker, int highMarker) {
		// A marker of zero or below is not drawn.
		this.lowMarker = lowMarker;
		this.highMarker = highMarker;
	}

	public void setSpeedBlocks(SpeedBlockInfo[] speedBlocks, Date date) {
		this.speedBlocks = speedBlocks;
		setDate(date);
	}

	/**
	 * Shows the day (in the chart's time zone) that holds this date.
	 */
	public void setDate(Date date) {
		this.date = date;
		repaint();
	}

	public void addActionListener(ActionListener listener) {
		listenerList.add(ActionListener.class, listener);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		int width = getWidth() - 2 * MARGIN;
		int height = getHeight() - 2 * MARGIN;
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		if (width <= 0 || height <= 0) {
			return;
		}
		// axes with a tick every 2 hours and every 20 km/h
		g2.setColor(Color.GRAY);
		g2.drawRect(MARGIN, MARGIN, width, height);
		for (int hour = 0; hour <= 24; hour += 2) {
			int x = MARGIN + hour * width / 24;
			g2.drawLine(x, MARGIN + height, x, MARGIN + height + 4);
			g2.drawString(Integer.toString(hour), x - 4, MARGIN + height + 16);
		}
		for (int speed = 0; speed <= MAX_SPEED; speed += 20) {
			g2.drawString(Integer.toString(speed), 2, yOf(speed, height) + 4);
		}
		// The marker lines are dashed: 4 pixels on, 4 pixels off.
		g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] { 4f, 4f }, 0f));
		for (int marker : new int[] { lowMarker, highMarker }) {
			if (marker > 0) {
				g2.drawLine(MARGIN, yOf(marker, height), MARGIN + width, yOf(marker, height));
			}
		}
		if (speedBlocks == null || date == null) {
			return;
		}
		Calendar day = Calendar.getInstance(timeZone);
		day.setTime(date);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		// The day start is in seconds, the unit of the block begin dates.
		long dayStart = day.getTimeInMillis() / 1000L;
		g2.setColor(color);
		g2.setStroke(stroke);
		for (int i = 0; i < speedBlocks.length; i++) {
			int[] speeds = speedBlocks[i].getSpeeds();
			// Each block starts a new line.
			int lastX = -1;
			int lastY = 0;
			for (int s = 0; s < speeds.length; s++) {
				// For example, a block starting 30 s before midnight puts its sample 40 at second
				// 10 of the day.
				long second = speedBlocks[i].getBeginDate() + s - dayStart;
				// 0xFF marks an invalid speed
				if (second < 0 || second >= 86400 || speeds[s] == 0xFF) {
					// Resetting lastX breaks the line, so no segment bridges a gap or invalid
					// sample.
					lastX = -1;
					continue;
				}
				// The product is computed in long, so second * width cannot overflow int.
				int x = MARGIN + (int) (second * width / 86400);
				int y = yOf(speeds[s], height);
				if (lastX >= 0) {
					g2.drawLine(lastX, lastY, x, y);
				} else {
					// A zero-length line draws a sample that has no drawn predecessor.
					g2.drawLine(x, y, x, y);
				}
				lastX = x;
				lastY = y;
			}
		}
	}

	private int yOf(int speed, int height) {
		// For example, height 140 and speed 70 give MARGIN + 70.
		return MARGIN + height - Math.min(speed, MAX_SPEED) * height / MAX_SPEED;
	}
}
