// Stand-in for the host platform's utilities (com.zenvotro.util.ui): a level meter of bars, drawn here
// as a progress bar.
package com.zenvotro.util.ui;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JProgressBar;

public class VolumeIndicator extends JProgressBar {
	private final int m_bars;

	/** The style is not used: this meter always draws one horizontal bar. */
	public VolumeIndicator(int style, Color color, int bars, int maximum, int minimum, int value) {
		super(minimum, maximum);
		m_bars = bars;
		setForeground(color);
		setValue(value);
	}

	/** Sizes the meter to hold all its bars at the given size each. */
	public void setBarPreferredSize(Dimension bar) {
		setPreferredSize(new Dimension(bar.width * m_bars, bar.height));
	}
}
