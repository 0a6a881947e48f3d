#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml).
#  1. unzips every AAR copied by maven-dependency-plugin: target/aars/main/*.aar (compile and
#     runtime scope) and target/aars/test/*.aar (test scope only);
#  2. puts their classes.jar (and libs/*.jar) contents into target/aar-classes/{main,test} (for kotlinc)
#     and copies them into target/classes, resp. target/test-classes (for javac and surefire);
#  3. runs Debian's aapt over src/main/res + the main AARs' res/ (as overlays) and writes
#     R.java for the manifest's package, for $4 and for every main AAR whose classes use their R,
#     plus the resource APK that Robolectric loads (see test_config.properties).
# Needs Debian's aapt and android-framework-res (Android 10's framework-res.apk), unzip, zip, od.
set -euo pipefail
basedir=$1
target=$2
android_all=$3   # org.robolectric:android-all jar
extra_packages=$4  # colon-separated packages that also get an R class, e.g. com.ralnenor.lib.base
jetify_groups=$5   # colon-separated groupIds whose AARs use the support library
jetifier_cp=$6    # class path of the Jetifier (tools/Jetify.java)
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

for cmd in aapt unzip zip; do
  command -v "$cmd" >/dev/null || { echo "android-res.sh: '$cmd' missing (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "android-res.sh: $framework missing (apt-get install android-framework-res)" >&2; exit 1; }

# 0. android-all without META-INF/*.kotlin_module (Kotlin 1.9 module files that Kotlin 1.7 cannot read),
#    for kotlinc's class path only
mkdir -p "$target/android"
nokm=$target/android/android-all-nokm.jar
if [ ! -f "$nokm" ] || [ "$android_all" -nt "$nokm" ]; then
  cp "$android_all" "$nokm.tmp"
  zip -q -d "$nokm.tmp" 'META-INF/*.kotlin_module' || [ $? -eq 12 ]   # 12: nothing to delete
  mv "$nokm.tmp" "$nokm"
fi

# AARs still built on the support library (groups in $jetify_groups): the Jetifier rewrites them to
# AndroidX, as Gradle's Jetifier does
jetify_args=()
mkdir -p "$target/aars/jetified"
for group in ${jetify_groups//:/ }; do
  for aar in "$target/aars/main/$group".*.aar; do
    [ -f "$aar" ] && jetify_args+=("$aar" "$target/aars/jetified/${aar##*/}")
  done
done
if [ ${#jetify_args[@]} -gt 0 ]; then
  java -cp "$jetifier_cp" "$basedir/tools/Jetify.java" "${jetify_args[@]}"
  for ((i = 0; i < ${#jetify_args[@]}; i += 2)); do mv "${jetify_args[i+1]}" "${jetify_args[i]}"; done
fi

res_args=(-S "$basedir/src/main/res")
packages=$extra_packages

for scope in main test; do
  # kotlinc gets aar-classes/<scope> on its class path (never its own -d directory: Kotlin 1.7 then
  # misses nested classes such as TaskStackBuilder$SupportParentable); javac and surefire get a copy
  # in target/classes (main) or target/test-classes (test)
  aar_classes=$target/aar-classes/$scope
  rm -rf "$aar_classes" && mkdir -p "$aar_classes"
  for aar in "$target/aars/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$aar_classes"
    done
    if [ $scope = main ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
      # an R class only for AARs whose code uses theirs (each R.java holds every resource id)
      if [ -n "$pkg" ] && [ -f "$dir/classes.jar" ] && [ "$(unzip -p "$dir/classes.jar" '*.class' | grep -acF "${pkg//.//}/R\$")" != 0 ]; then
        packages="$packages:$pkg"
      fi
      if [ -d "$dir/res" ]; then
        # AAR res/ is written for aapt2, which is more lenient than aapt 1:
        #  - values: <id name="x"/> -> <item type="id" name="x"/>; no format= on android: attrs in styleables
        #  - other XML: "@id/x" used before its "@+id/x" -> "@+id/x"
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
          -e 's#<id name=#<item type="id" name=#g' \
          -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
          -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        res_args+=(-S "$dir/res")
      fi
    fi
  done
  # drop Kotlin module files newer than Kotlin 1.8 metadata (Kotlin 1.7 fails on them, e.g. androidx.test:monitor 1.8.0)
  find "$aar_classes" -path '*/META-INF/*' -name '*.kotlin_module' | while read -r km; do
    read -r _ major minor _ < <(od -An -t d4 --endian=big -N12 "$km")
    if [ "$major" -gt 1 ] || [ "$minor" -gt 8 ]; then echo "android-res.sh: dropping $km (metadata $major.$minor)"; rm -f "$km"; fi
  done
  classes=$target/classes; [ $scope = test ] && classes=$target/test-classes
  mkdir -p "$classes" && cp -a "$aar_classes/." "$classes/"
done

gen=$target/generated-sources/r
out=$target/android
mkdir -p "$gen" "$out/assets"
echo "android-res.sh: aapt over $(( ${#res_args[@]} / 2 )) res dirs, R for the app and $packages"
aapt package -f -m --auto-add-overlay \
  -M "$basedir/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$framework" \
  -J "$gen" \
  --extra-packages "$packages" \
  -F "$out/resources.ap_"
