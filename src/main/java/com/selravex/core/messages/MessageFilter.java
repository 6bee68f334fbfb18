package com.selravex.core.messages;

import org.json.JSONObject;

/**
 * The StartupMessages methods accept null in place of a filter, which lets every stored message
 * through.
 */
public interface MessageFilter {
    /**
     * Implement this interface to determine which message will be returned from the
     * StartupMessages methods.
     *
     * @param messageBlock Message definition
     * @return true if the message may be returned
     */
    public boolean doIncludeMessageBlock(JSONObject messageBlock);
}
