#!/usr/bin/env bash
# Maven (generate-sources) runs this: the AARs that Maven copied are unpacked, their classes go to the class path (target/classes),
# one aapt call makes R for the app and for every library package with resources, plus the resources
# file that Robolectric loads, named in test_config.properties.
set -eu
base=$1
out=$2
gen=$out/generated-sources/r
mkdir -p "$out/classes" "$gen" "$out/test-classes/com/android/tools"
res=()
pkgs=()
for aar in $(find "$out/aars" -name '*.aar' | sort); do
    dir=${aar%.aar}
    manifest=$dir/AndroidManifest.xml
    [ -f "$manifest" ] || unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$out/classes"; fi
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -J "$gen" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.obtalin.senastampa
PROPS
# The stand-in servers (stubs/standin): a key for their https, which the runs also trust, and a hosts
# file pointing the host names that the code names at this machine.
if [ ! -f "$out/standin.p12" ]; then
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
        -ext SAN=dns:media.customer.example,dns:files.example,dns:wsbbnews.example,dns:localhost,ip:127.0.0.1 \
        -keystore "$out/standin.p12" -storetype PKCS12 -storepass standin -keypass standin
fi
echo "127.0.0.1 localhost media.customer.example files.example wsbbnews.example" > "$out/hosts"
