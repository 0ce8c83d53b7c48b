/*
 * Holds named RGB colors and builds translucent variants of them.
 */
package utils;

import java.awt.Color;

public class Style {

	public static final Color MIDNIGHTBLUE = new Color(0x191970),
			ROYALBLUE = new Color(0x4169e1),
			NAVY = new Color(0x000080),
			POWDERBLUE = new Color(0xb0e0e6),
			PINK = new Color(0xffc0cb),
			PLUM = new Color(0xdda0dd),
			PALEGREEN = new Color(0x98fb98),
			PAPAYAWHIP = new Color(0xffefd5),
			GHOSTWHITE = new Color(0xf8f8ff),
			GOLDENROD = new Color(0xdaa520),
			CRIMSON = new Color(0xdc143c),
			SEAGREEN = new Color(0x2e8b57),
			DARKORANGE = new Color(0xff8c00),
			LIGHTSALMON = new Color(0xffa07a),
			GOLD = new Color(0xffd700),
			MEDIUMSEAGREEN = new Color(0x3cb371),
			STEELBLUE = new Color(0x4682b4),
			MEDIUMPURPLE = new Color(0x9370db),
			MEDIUMVIOLETRED = new Color(0xc71585),
			SLATEGREY = new Color(0x708090),
			TOMATO = new Color(0xff6347);

	/**
	 * The alpha runs from 0 to 1 and is scaled to 0 to 255, so 0.5 gives 128. Java's Color rejects
	 * a result outside 0 to 255, so alpha must stay within about 0 to 1.
	 */
	public static Color transparent(Color c, double alpha) {
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), (int) Math.round(alpha*255));
	}

	/**
	 * This is fully transparent white, with an alpha of 0.
	 */
	public static final Color TRANSPARENTWHITE = transparent(Color.white, 0d);

}
