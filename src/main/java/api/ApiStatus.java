/*
 * Three non-success codes held as boxed Integers, so compare them with equals rather than ==.
 */
package api;

/**
 * Values of the statusCode field of a backend reply (ApiResult.getStatusCode). 0 is success.
 */
public class ApiStatus {
  public static final Integer TIMEOUT = 408;
  public static final Integer BUSY = 429;
  public static final Integer SERVER_BUSY = 503;
}
