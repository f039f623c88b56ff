#!/usr/bin/env bash
# Maven's generate-sources step: puts the AARs' classes on the class path, makes R and the resource apk with
# Debian's aapt, and makes the key store of the server stand-in (stubs/) with a trust store for the app's runs.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r

res=() ; pkgs=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
      unzip -q -o "$aar" -d "$d"
      for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -e "$jar" ]; then unzip -q -o "$jar" -d $out; fi
      done
    fi
    [ $scope = main ] || continue
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pkgs+=("$pkg")
    # androidx resources clash with the support library's attributes: their R classes still come from the app's
    if [ -d "$d/res" ] && [[ $pkg != androidx.* ]]; then res+=(-S "$d/res"); fi
  done
done

extra=$(IFS=:; echo "${pkgs[*]}")
if [ ! -f $T/resources.ap_ ] || [ -n "$(find src/main/AndroidManifest.xml src/main/res src/main/assets -newer $T/resources.ap_)" ]; then
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I $FRAMEWORK --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
fi

if [ ! -f $T/authserver.p12 ]; then
  keytool -genkeypair -keystore $T/authserver.p12 -storetype PKCS12 -storepass changeit -alias authserver \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1 >/dev/null 2>&1
  keytool -exportcert -keystore $T/authserver.p12 -storepass changeit -alias authserver -file $T/authserver.crt >/dev/null 2>&1
  keytool -importcert -noprompt -keystore $T/authserver-trust.p12 -storetype PKCS12 -storepass changeit \
    -alias authserver -file $T/authserver.crt >/dev/null 2>&1
fi
