package com.zenvitec.bi;

import java.util.Map;

/**
 * The version and the extra params sent in the body of each upload of events.
 */
public interface ParamsBuilder {
    Map<String, Object> build();

    String getVersion();
}
