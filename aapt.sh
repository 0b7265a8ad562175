#!/usr/bin/env bash
# Unpacks the support library AARs into target/classes, makes R and the resource apk with
# Debian's aapt, and writes the config by which Robolectric finds the manifest and resources.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-libs/com/android/tools
res=(); pkgs=()
for a in $T/aars/*.aar $T/test-aars/*.aar; do
	n=$(basename "$a" .aar); d=$T/aar/$n
	mkdir -p "$d"; unzip -qo "$a" -d "$d"
	out=$T/classes; case "$a" in $T/test-aars/*) out=$T/test-libs ;; esac
	for j in "$d"/classes.jar "$d"/libs/*.jar; do
		[ -f "$j" ] && { unzip -qo "$j" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; }
	done
	[ -d "$d/res" ] && res+=(-S "$d/res")
	pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
	-F $T/resources.ap_ -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$extra"
cat > $T/test-libs/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.fendebex.backgrounderaser
EOT
