/*
 * Swing border that draws a rounded outline in a colour derived from the component's background,
 * with two fainter outlines offset downward as a shadow. Its insets reserve half the corner radius
 * at the top and bottom and 1 pixel at each side. It is not opaque, so whatever lies behind shows
 * through outside the rounded corners.
 */
package app.ui2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.Border;

public class RoundedBorder implements Border {
	private int cornerRadius;

	public RoundedBorder() {
		this(10);
	}

	public RoundedBorder(int cornerRadius) {
		this.cornerRadius = cornerRadius;
	}

	@Override
	public Insets getBorderInsets(Component component) {
		return fillInsets(component, new Insets(0, 0, 0, 0));
	}

	public Insets fillInsets(Component component, Insets insets) {
		// Uses integer division, so a radius of 10 gives 5 and a radius of 7 gives 3.
		insets.top = (insets.bottom = this.cornerRadius / 2);
		insets.right = 1;
		insets.left = 1;

		return insets;
	}

	@Override
	public boolean isBorderOpaque() {
		return false;
	}

	@Override
	public void paintBorder(Component component, Graphics graphics, int x, int y, int width,
			int height) {
		// Works on a copy so that the antialiasing hint and colours do not leak into the caller's
		// Graphics; the copy is disposed at the end.
		Graphics2D g = (Graphics2D) graphics.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Color color = ColorUtils.shift(component.getBackground(), 0.0F, 0.0F, -0.3F);

		// three outlines with rising opacity give a soft shadow
		g.setColor(ColorUtils.withAlpha(color, 40));
		// The offset lines start at y + 2 and y + 1 with heights shortened by the same amount, so
		// all three end on the bottom row y + height - 1 and the shadow shows only along the top.
		g.drawRoundRect(x, y + 2, width - 1, height - 3, this.cornerRadius, this.cornerRadius);
		g.setColor(ColorUtils.withAlpha(color, 90));
		g.drawRoundRect(x, y + 1, width - 1, height - 2, this.cornerRadius, this.cornerRadius);
		g.setColor(ColorUtils.withAlpha(color, 255));
		g.drawRoundRect(x, y, width - 1, height - 1, this.cornerRadius, this.cornerRadius);

		g.dispose();
	}
}
