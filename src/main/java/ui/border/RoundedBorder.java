package ui.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.UIManager;
import javax.swing.border.Border;

public class RoundedBorder implements Border {
    private int radius = 10;
    private Color color = Color.black;

    /**
     * Creates a RoundedBorder with the specified radius. 
     * The color will be picked from the system borders, if possible
     * @param radius
     */
    public RoundedBorder(int radius) {
        this.radius = radius;

        // Returns null when the look and feel defines no such key, hence the black fallback.
        color = UIManager.getColor("nimbusBorder");
        if (color == null)
            color = Color.black;
    }

    /**
     * Creates a RoundedBorder with a radius of 10
     */
    public RoundedBorder() {
        this(10);
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // Drawing on a copy keeps the antialiasing hint and colour off the caller's Graphics; the
        // copy is disposed after drawing.
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(color);
        // Subtracting 1 keeps the right and bottom edges inside the component, since drawRoundRect
        // covers width+1 by height+1 pixels.
        g2.drawRoundRect(x, y, width-1, height-1, radius, radius);
        g2.dispose();
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // With radius 10 this reserves 5 pixels top and bottom and 1 on each side.
        return new Insets(radius/2, 1, radius/2, 1);
    }

    @Override
    public boolean isBorderOpaque() {
        return false;
    }
}
