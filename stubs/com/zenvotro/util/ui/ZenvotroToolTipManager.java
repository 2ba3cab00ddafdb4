// Stand-in for the host platform's utilities (com.zenvotro.util.ui): shows tooltips through Swing's
// shared ToolTipManager.
package com.zenvotro.util.ui;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

public class ZenvotroToolTipManager {
	public void setInitialDelay(int milliseconds) {
		ToolTipManager.sharedInstance().setInitialDelay(milliseconds);
	}

	public void registerComponent(JComponent component) {
		ToolTipManager.sharedInstance().registerComponent(component);
	}
}
