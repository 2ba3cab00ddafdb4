// Stand-in for the host platform's sharedlet services (com.zenvotro.sharedlet): gives the host what to show.
package com.zenvotro.sharedlet;

import java.awt.Component;

public interface SharedletViewRenderer {
	Component getComponent();
}
