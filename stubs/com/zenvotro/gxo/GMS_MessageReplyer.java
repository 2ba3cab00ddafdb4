// Stand-in for the host platform's message service (com.zenvotro.gxo): answers a request.
package com.zenvotro.gxo;

public interface GMS_MessageReplyer {
}
