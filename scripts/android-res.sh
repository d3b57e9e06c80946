#!/usr/bin/env bash
# Runs from the project basedir (exec-maven-plugin default working dir), after
# maven-dependency-plugin:build-classpath listed every AAR (direct + transitive) in target/aars.txt.
# 1) unpacks each AAR to target/aar/<name>/ and patches its res/ for aapt v1
# 2) extracts classes.jar (+ libs/*.jar) of every AAR into target/classes (=> compile + test classpath)
# 3) compiles app + AAR resources with Debian's aapt v1 into target/android/resources.ap_
#    and generates R.java for the app package and every AAR package (--extra-packages)
# 4) writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
APP_PKG="$1"
BASE="$(pwd)"
T="$BASE/target"
AAR="$T/aar"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p "$T/classes" "$T/android" "$T/generated-test-resources/robolectric/com/android/tools"

# target/aars.txt is written by maven-dependency-plugin:build-classpath (one .aar path per line)
mkdir -p "$AAR"
want=$(tr ':' '\n' < "$T/aars.txt" | grep '\.aar$' | xargs -n1 basename | sed 's/\.aar$//' | sort)
for d in "$AAR"/*/; do  # drop unpacked AARs that are no longer dependencies (version change without clean)
  n=$(basename "$d"); grep -qx "$n" <<<"$want" || rm -rf "$d"
done
for f in $(tr ':' '\n' < "$T/aars.txt" | grep '\.aar$'); do
  d="$AAR/$(basename "$f" .aar)"
  [ -d "$d" ] && continue
  mkdir -p "$d" && unzip -qo "$f" -d "$d"
  [ -d "$d/res" ] || continue
  # framework-res.apk is API 29: drop resource dirs qualified for API 30+ (they reference newer android: attrs/colors)
  find "$d/res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
  # aapt v1 vs aapt2 differences in library resources:
  #  - <attr format=".." name="android:x"/> inside declare-styleable = redefinition error in aapt v1
  #  - <id name="x"/> shorthand is aapt2-only
  #  - android:lStar (API 31) is unknown to API-29 framework-res: declare a local attr "android_lStar" instead,
  #    which yields the same R field name (R.styleable.ColorStateListItem_android_lStar) that androidx.core uses
  #  - <dimen>30%</dimen> (fraction in a dimen) is aapt2-only
  find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
  #  - forward @id/ references (aapt2 collects ids first): make them @+id/
  find "$d/res" -name '*.xml' -not -path '*/values*/*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
done

res_args=(-S "$BASE/src/main/res")
pkgs=()
for d in "$AAR"/*/; do
  d="${d%/}"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
extra=$(printf '%s\n' com.norvirex.grandpl "${pkgs[@]}" | sort -u | grep -v "^${APP_PKG}\$" | paste -sd: -)

ASSETS="$BASE/src/main/assets"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt_args=(package -f -m --auto-add-overlay --no-version-vectors
  -M "$BASE/src/main/AndroidManifest.xml" "${res_args[@]}"
  -I "$FRAMEWORK" -J "$T/generated-sources/r"
  --custom-package "$APP_PKG" --extra-packages "$extra"
  -F "$T/android/resources.ap_")
[ -d "$ASSETS" ] && aapt_args+=(-A "$ASSETS")
aapt "${aapt_args[@]}"

{
  echo "android_merged_manifest=$BASE/src/main/AndroidManifest.xml"
  echo "android_merged_resources=$BASE/src/main/res"
  [ -d "$ASSETS" ] && echo "android_merged_assets=$ASSETS"
  echo "android_resource_apk=$T/android/resources.ap_"
  echo "android_custom_package=$APP_PKG"
} > "$T/generated-test-resources/robolectric/com/android/tools/test_config.properties"
echo "android-res.sh: $(( ${#res_args[@]} / 2 )) res dirs; R packages: $APP_PKG:$extra"
