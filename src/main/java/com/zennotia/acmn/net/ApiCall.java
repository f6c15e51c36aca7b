/*
 * Runs one API task, with params[0] as the task name and params[1] as the body.
 */
package com.zennotia.acmn.net;

public interface ApiCall {
  ApiResult execute(String... params);
}
