package app.ui2;

import java.awt.Color;

/**
 * Colour arithmetic for the rounded borders.
 */
class ColorUtils {

	/**
	 * Moves the colour in HSB space: each delta is added to hue, saturation and brightness, the
	 * last two kept within 0..1.
	 */
	static Color shift(Color color, float deltaHue, float deltaSaturation, float deltaBrightness) {
		float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		float saturation = Math.max(0f, Math.min(1f, hsb[1] + deltaSaturation));
		float brightness = Math.max(0f, Math.min(1f, hsb[2] + deltaBrightness));
		// Hue is not clamped. getHSBColor uses only its fractional part, so 0.9 + 0.2 wraps to
		// 0.1.
		return Color.getHSBColor(hsb[0] + deltaHue, saturation, brightness);
	}

	static Color withAlpha(Color color, int alpha) {
		// Alpha must be within 0..255, or Color throws IllegalArgumentException.
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
	}
}
