#!/usr/bin/env bash
# Android "AAR + resources" step for a plain Maven build (no Gradle, no Android SDK).
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin:build-classpath
# wrote the AAR lists (Maven's resolution order) to target/aars.txt and target/test-aars.txt.
#
#  1. unzips every AAR to target/aars/<name>/ and its classes.jar (+ libs/*.jar) into target/classes
#     (test-only AARs: into target/test-classes), so they are on the compile and test class paths;
#  2. patches the AARs' res/ for aapt v1 (AAPT2-only syntax);
#  3. aapt v1 links app res/ + every AAR res/ into target/resources.ap_ and writes R.java for the app package
#     and for the extra package(s) (identical copies), plus target/R.txt;
#  4. writes a small R.java for every AAR package from that AAR's R.txt with the app's final ids;
#  5. writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
set -euo pipefail

APP_PACKAGE=${APP_PACKAGE:?set APP_PACKAGE}
EXTRA_PACKAGES=${EXTRA_PACKAGES:-}            # colon separated, e.g. it.mediaset.virginradio
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
T=${BUILD_DIR:-target}
MANIFEST=${MANIFEST:-src/main/AndroidManifest.xml}
RES=${RES:-src/main/res}
ASSETS=${ASSETS:-src/main/assets}
GEN=$T/generated-sources/r

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$T/aars" "$GEN"
mkdir -p "$T/aars" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

# $1 = list file written by build-classpath (one line, ':' separated), $2 = where the classes go;
# appends the unpacked AAR dirs, in list order, to UNPACKED
unpack() {
  local list=$1 classes=$2 i=0 aar dir aars=()
  [ -s "$list" ] || return 0
  IFS=: read -r -a aars < "$list" || true
  for aar in "${aars[@]}"; do
    i=$((i + 1))
    dir="$T/aars/$(basename "$list" .txt)-$(printf %03d $i)-$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$classes"; fi
    for j in "$dir"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d "$classes"; fi; done
    UNPACKED+=("$dir")
  done
}

UNPACKED=()
unpack "$T/aars.txt" "$T/classes"
LIBS=("${UNPACKED[@]}")
unpack "$T/test-aars.txt" "$T/test-classes"   # test-only AARs (androidx.test:monitor for Robolectric): classes only

S_ARGS=()
for d in "${LIBS[@]}"; do
  [ -d "$d/res" ] || continue
  # AAPT2-only syntax that aapt v1 rejects:
  #  <id name="x"/>                        -> <item type="id" name="x"/>
  #  <attr name="android:x" format="..."/> -> no format on framework attrs inside declare-styleable
  #  "@id/x" used before its "@+id/x"     -> "@+id/x" (aapt v1 does not allow forward references)
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
  find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
  S_ARGS+=(-S "$d/res")
done

A_ARGS=()
[ -d "$ASSETS" ] && A_ARGS=(-A "$ASSETS")
X_ARGS=()
[ -n "$EXTRA_PACKAGES" ] && X_ARGS=(--extra-packages "$EXTRA_PACKAGES")

# first -S wins: app res first, then the AARs in Maven's order (dependents before their dependencies)
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$RES" "${S_ARGS[@]}" "${A_ARGS[@]}" \
  -I "$FRAMEWORK_RES" -J "$GEN" "${X_ARGS[@]}" \
  --output-text-symbols "$T" -F "$T/resources.ap_"

# R class per library package, with only the symbols of its own R.txt (values: the app's final ids)
for d in "${LIBS[@]}"; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] || continue
  out="$GEN/${pkg//.//}/R.java"
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); V[$2 " " $3] = v; next }
    { k = $2 " " $3; if (!(k in V) || (k in done)) next; done[k] = 1
      if (!($2 in seen)) { seen[$2] = 1; order[++n] = $2 }
      F[$2] = F[$2] "    public static " ($1 == "int[]" ? "int[] " : "int ") $3 " = " V[k] ";\n" }
    END { printf "package %s;\n\npublic final class R {\n", pkg
          for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], F[order[i]]
          print "}" }' "$T/R.txt" "$d/R.txt" > "$out"
done

abs() { echo "$(cd "$(dirname "$1")" && pwd)/$(basename "$1")"; }
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$(abs "$MANIFEST")
android_resource_apk=$(abs "$T/resources.ap_")
android_custom_package=$APP_PACKAGE
EOF
