#!/usr/bin/env bash
# Run by Maven in generate-resources (see pom.xml). Makes the https certificate of the replacement
# servers (ReplacementServer.java) with keytool: a self-signed key for every host name in
# stubs/server/hosts, in target/stub-server/server.p12 (the server's key) and
# target/stub-server/truststore.p12 (the certificate alone, which the test JVM trusts through
# javax.net.ssl.trustStore). Made again only when the hosts file changes. One pair per hosts file
# is kept in the user's cache, so that the checkouts of one machine share the certificate: a test
# run that finds the ports held by another checkout's server then still trusts it.
set -euo pipefail
cd "$(dirname "$0")/../.."
out=target/stub-server
hosts=stubs/server/hosts
pass=replacement
[ -f $out/truststore.p12 ] && [ $out/truststore.p12 -nt $hosts ] && exit 0
rm -rf $out && mkdir -p $out
shared=${XDG_CACHE_HOME:-$HOME/.cache}/cutpaste-stub-server/$(md5sum <$hosts | cut -c1-16)
if [ -f $shared/truststore.p12 ]; then
    cp $shared/server.p12 $shared/truststore.p12 $out/
    exit 0
fi
san=$(awk '!/^#/ && NF > 1 && $2 != "localhost" { printf "%sdns:%s", sep, $2; sep = "," }' $hosts)
log=$out/keytool.log
{ keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
      -dname "CN=Replacement servers" -ext "SAN=$san" \
      -storetype PKCS12 -keystore $out/server.p12 -storepass $pass -keypass $pass &&
  keytool -exportcert -alias server -keystore $out/server.p12 -storepass $pass -file $out/server.cer &&
  keytool -importcert -noprompt -alias server -file $out/server.cer \
      -storetype PKCS12 -keystore $out/truststore.p12 -storepass $pass; } >$log 2>&1 ||
    { cat $log; exit 1; }
mkdir -p $shared && cp $out/server.p12 $out/truststore.p12 $shared/
