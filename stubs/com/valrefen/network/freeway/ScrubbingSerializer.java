/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the log serializer of requests and replies.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.network.freeway;

import com.alibaba.fastjson.JSON;

public class ScrubbingSerializer {
    private static final ScrubbingSerializer INSTANCE = new ScrubbingSerializer();

    public static ScrubbingSerializer getInstance() {
        return INSTANCE;
    }

    /**
     * Text of the object for the log; the gateway key is never part of a request or reply.
     */
    public String serialize(Object o) {
        return o == null ? "" : JSON.toJSONString(o);
    }
}
