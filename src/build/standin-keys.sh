#!/usr/bin/env bash
# Makes the SafetyNet stand-in's signing key (a self-signed certificate for attest.android.com) and
# a trust store holding that certificate, which the tests' JVM trusts as its platform CAs.
# Usage: standin-keys.sh <dir>
set -euo pipefail
dir=$1
[ -f "$dir/attest-trust.p12" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/attest-key.p12"
keytool -genkeypair -alias attest -keyalg RSA -keysize 2048 -validity 3650 -dname CN=attest.android.com \
  -ext san=dns:attest.android.com -storetype PKCS12 -keystore "$dir/attest-key.p12" -storepass standin
keytool -exportcert -alias attest -keystore "$dir/attest-key.p12" -storepass standin -file "$dir/attest.cer"
keytool -importcert -noprompt -alias attest -file "$dir/attest.cer" -storetype PKCS12 \
  -keystore "$dir/attest-trust.p12" -storepass standin
