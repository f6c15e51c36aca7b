/*
 * Computes request and reply checksums through the native gen method. The static initializer loads
 * the "racmn" library before creating INSTANCE, and compute passes the current version to every
 * call.
 */
package com.zennotia.acmn.net;

public class Checksum {

  /**
   * Mutable and read on each compute, so changing it affects all later checksums.
   */
  public static int version = 2;
  public static final Checksum INSTANCE;

  static {
    System.loadLibrary("racmn");

    INSTANCE = new Checksum();
  }

  public static String compute(String data, String deviceId, String identity, String secret, long timestamp) {

    return INSTANCE.gen(version, data, deviceId, identity, secret, timestamp);
  }

  public native String gen(int version, String data, String deviceId, String identity, String secret, long timestamp);
}
