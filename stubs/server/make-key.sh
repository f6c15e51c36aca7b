#!/bin/sh
# Part of the stub backend (stubs/server): makes the server's TLS key at build time (run by Maven)
# for localhost and 127.0.0.1, and a trust store holding its certificate that the test JVM uses
# through -Djavax.net.ssl.trustStore. Usage: make-key.sh <output dir> <password>
set -e
OUT=$1
PASS=$2
[ -f "$OUT/stub-trust.p12" ] && exit 0
mkdir -p "$OUT"
rm -f "$OUT/stub-server.p12" "$OUT/stub-server.crt"
keytool -genkeypair -alias stubserver -keyalg EC -groupname secp256r1 -validity 3650 \
  -dname "CN=localhost" -ext "SAN=dns:localhost,ip:127.0.0.1" \
  -storetype PKCS12 -keystore "$OUT/stub-server.p12" -storepass "$PASS" -keypass "$PASS"
keytool -exportcert -alias stubserver -keystore "$OUT/stub-server.p12" -storepass "$PASS" \
  -file "$OUT/stub-server.crt"
keytool -importcert -noprompt -alias stubserver -file "$OUT/stub-server.crt" \
  -storetype PKCS12 -keystore "$OUT/stub-trust.p12" -storepass "$PASS"
