// Stand-in for the host platform's sharedlet services (com.zenvotro.sharedlet): a sharedlet's view, as
// the host uses it.
package com.zenvotro.sharedlet;

public interface SharedletView {
	String getID();

	SharedletViewRenderer getRenderer(String MIMEType);

	void deactivate();
}
