/*
 * Part of the stub backend (stubs/server): the same sum as the native stand-in
 * stubs/native/racmn.c computes for com.zennotia.acmn.net.Checksum.gen, a 64-bit FNV-1a digest
 * over the version, the UTF-16 units of each text field and the timestamp, each field followed
 * by '\n', as 16 lower-case hex digits.
 */
package stubserver;

public final class Checksums {
  private static final long PRIME = 0x100000001b3L;

  private Checksums() {
  }

  public static String gen(int version, String data, String deviceId, String identity,
                           String secret, long timestamp) {
    long h = 0xcbf29ce484222325L;
    for (String field : new String[]{String.valueOf(version), data, deviceId, identity, secret,
        String.valueOf(timestamp)}) {
      String s = field == null ? "" : field;
      for (int i = 0; i < s.length(); i++) {
        h = unit(h, s.charAt(i));
      }
      h = unit(h, '\n');
    }
    return String.format("%016x", h);
  }

  private static long unit(long h, char c) {
    h = (h ^ (c & 0xff)) * PRIME;
    return (h ^ (c >>> 8)) * PRIME;
  }
}
