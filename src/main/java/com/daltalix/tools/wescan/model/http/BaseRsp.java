/*
 * Carries only the shared result code. Because an int field defaults to 0, a reply that omits
 * retCode reads as success.
 */
package com.daltalix.tools.wescan.model.http;

/**
 * Common server reply; retCode 0 means success.
 */
public class BaseRsp {
    public int retCode;
}
