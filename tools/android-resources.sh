#!/bin/bash
# Build step run by Maven (generate-sources): puts each AAR's classes on the class path, makes R and
# target/resources.ap_ with Debian's aapt, points Robolectric at them, and makes the stand-in server's
# self-signed certificate and the trust store the tests use. Argument: the key store password.
set -e
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
res=""
pkgs=""
for a in $T/aars/all/*.aar; do
    n=$(basename "$a" .aar)
    d=$T/aar/$n
    unzip -qo "$a" -d "$d"
    out=$T/test-classes
    if [ -f "$T/aars/main/$n.aar" ]; then
        out=$T/classes
        if [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
            res="$res -S $d/res"
            pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
        fi
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$out" -x 'META-INF/*'; fi
    done
done
# aapt v1 does not know the <id name="..."/> shorthand that some libraries use.
sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' $T/aar/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res $res -J $T/generated-sources/r \
    -F $T/resources.ap_ --extra-packages "${pkgs#:}"
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=dalvitro.com.rides
EOF
if [ ! -f $T/standin-trust.p12 ]; then
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
        -ext SAN=dns:www.app-server.example,dns:www.servicio.example,dns:www.viajes.example,dns:maps.googleapis.com \
        -keystore $T/standin-key.p12 -storetype PKCS12 -storepass "$1" -keypass "$1"
    keytool -exportcert -alias standin -keystore $T/standin-key.p12 -storepass "$1" -file $T/standin.cer
    keytool -importcert -noprompt -alias standin -file $T/standin.cer -keystore $T/standin-trust.p12 \
        -storetype PKCS12 -storepass "$1"
fi
