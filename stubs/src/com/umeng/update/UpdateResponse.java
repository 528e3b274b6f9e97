package com.umeng.update;

/**
 * Stand-in for the Umeng update service's answer; this service never has one.
 */
public class UpdateResponse {
}
