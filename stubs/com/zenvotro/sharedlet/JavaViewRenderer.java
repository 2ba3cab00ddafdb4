// Stand-in for the host platform's sharedlet services (com.zenvotro.sharedlet): renders a view that is
// itself a Java component.
package com.zenvotro.sharedlet;

import java.awt.Component;

public class JavaViewRenderer implements SharedletViewRenderer {
	private final Component m_component;

	public JavaViewRenderer(Component component, SharedletView view) {
		m_component = component;
	}

	public Component getComponent() {
		return m_component;
	}
}
