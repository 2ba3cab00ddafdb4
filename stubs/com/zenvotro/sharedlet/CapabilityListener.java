// Stand-in for the host platform's sharedlet services (com.zenvotro.sharedlet): told of capability changes.
package com.zenvotro.sharedlet;

import com.zenvotro.concepts.UserID;

public interface CapabilityListener {
	void capabilityChanged(String capability, boolean value);

	void remoteCapabilityChanged(String capability, boolean value, UserID userID);

	void modeChanged(short mode);

	void roleChanged(String role);
}
