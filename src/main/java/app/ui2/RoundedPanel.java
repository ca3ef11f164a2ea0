/*
 * JPanel that paints its background as a rounded rectangle the size of the panel, but only while
 * filled is true, and then lets the normal panel painting run. It is made non-opaque so that the
 * corners outside the rounded shape show the parent's background.
 */
package app.ui2;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;

public class RoundedPanel extends JPanel {
	private static final long serialVersionUID = 4928204870101593139L;
	/**
	 * A single shape is reused and resized to the panel on each paint.
	 */
	private transient RoundRectangle2D.Float shape;
	private boolean filled;

	public RoundedPanel() {
		this(10);
	}

	public RoundedPanel(LayoutManager layout) {
		this(layout, 10);
	}

	public RoundedPanel(int cornerRadius) {
		this(new FlowLayout(), cornerRadius);
	}

	public RoundedPanel(LayoutManager layout, int cornerRadius) {
		super(layout);
		// The corner radius is used as both the arc width and the arc height.
		this.shape = new RoundRectangle2D.Float(0.0F, 0.0F, 0.0F, 0.0F, cornerRadius, cornerRadius);
		this.filled = true;
		// Because the panel is non-opaque, Swing's default painting does not fill the full
		// rectangle over the rounded corners.
		setOpaque(false);
	}

	public void setFilled(boolean contentFilled) {
		this.filled = contentFilled;
	}

	public boolean isFilled() {
		return this.filled;
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		if (isFilled()) {
			Graphics2D g2D = (Graphics2D) graphics;

			Dimension size = getSize();
			this.shape.width = size.width;
			this.shape.height = size.height;

			g2D.setColor(getBackground());

			g2D.fill(this.shape);
		}

		// Called after the fill, so the normal panel painting draws on top of the rounded
		// background.
		super.paintComponent(graphics);
	}
}
