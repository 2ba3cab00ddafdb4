// Stand-in for the host platform's sharedlet services (com.zenvotro.sharedlet): a sharedlet's session side.
package com.zenvotro.sharedlet;

import com.zenvotro.naming.Context;

public interface SharedletSessionLogic {
	void init(Context c);

	void resume();

	void suspend();

	void shutdown();
}
