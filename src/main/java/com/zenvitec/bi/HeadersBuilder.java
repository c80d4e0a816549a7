package com.zenvitec.bi;

import java.util.Map;

/**
 * Headers sent with each upload of events.
 */
public interface HeadersBuilder {
    Map<String, String> getHeaders();
}
