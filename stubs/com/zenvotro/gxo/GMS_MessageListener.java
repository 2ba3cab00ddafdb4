// Stand-in for the host platform's message service (com.zenvotro.gxo): gets the messages of a subscriber.
package com.zenvotro.gxo;

public interface GMS_MessageListener {
	void onMessage(GMS_Message message);

	void onRequest(GMS_Message message, GMS_MessageReplyer replyer);
}
