#!/bin/bash
# Test-side: prepares the local stand-in server (stubs/test/java/.../standin/StandInServer.java); run by
# Maven in generate-test-resources. Writes
#   target/standin/hosts           stubs/server-data/hosts + this machine's name (so that
#                                  InetAddress.getLocalHost() works): -Djdk.net.hosts.file
#   target/standin/server.p12      PKCS12, alias "standin": a key and a self-signed certificate whose
#                                  SubjectAltName lists every 127.0.0.1 host of the hosts file
#   target/standin/truststore.p12  that certificate alone: -Djavax.net.ssl.trustStore
# The keys are remade only when older than the hosts file or this script. Password "changeit" (test only).
set -euo pipefail
cd "$(dirname "$0")/.."
SRC=stubs/server-data/hosts
OUT=target/standin
KS=$OUT/server.p12 TS=$OUT/truststore.p12 PW=changeit
mkdir -p $OUT
{ cat $SRC; echo "127.0.0.1  $(hostname)"; } > $OUT/hosts.tmp && mv $OUT/hosts.tmp $OUT/hosts

if [ -f $KS ] && [ -f $TS ] && [ $KS -nt $SRC ] && [ $KS -nt "$0" ]; then
  exit 0
fi
san=$(awk '!/^[[:space:]]*#/ && $1=="127.0.0.1" {for (i=2;i<=NF;i++) if ($i ~ /^#/) break; else print "dns:" $i}' $SRC |
      sort -u | paste -sd,)
rm -f $KS $TS $OUT/standin.crt
keytool -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=local stand-in server" -ext "SAN=$san,ip:127.0.0.1" -ext "EKU=serverAuth" \
  -storetype PKCS12 -keystore $KS -storepass $PW -keypass $PW
keytool -exportcert -rfc -alias standin -keystore $KS -storepass $PW -file $OUT/standin.crt
keytool -importcert -noprompt -alias standin -file $OUT/standin.crt \
  -storetype PKCS12 -keystore $TS -storepass $PW
echo "standin.sh: $KS, $TS"
