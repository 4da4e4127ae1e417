#!/bin/sh
# Makes standin.p12, the stand-in server's key and certificate (valid for every name in hosts and for
# 127.0.0.1), which the test JVM also trusts (-Djavax.net.ssl.trustStore). Run again after adding a host.
cd "$(dirname "$0")" && rm -f standin.p12
SAN=$(awk '/^[0-9]/ {printf "dns:%s,", $2}' hosts)ip:127.0.0.1
keytool -genkeypair -keystore standin.p12 -storetype PKCS12 -storepass standin -alias standin \
  -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=Stand-in server" -ext "san=$SAN"
