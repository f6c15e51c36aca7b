#!/usr/bin/env bash
# Builds what the Android Gradle plugin would: unpacks the AARs that Maven resolved (classes into
# the class output folders, res/ for aapt), links the app's resources with Debian's aapt v1
# against framework-res.apk (API 29), writes R for the app and for each library package whose R
# is used, and writes Robolectric's test_config.properties.
set -euo pipefail

EXTRA_R=""
APKLIBS=""
APKLIB_SRC=""
while [ $# -gt 0 ]; do
  case "$1" in
    --out) OUT=$2 ;;
    --manifest) MANIFEST=$2 ;;
    --res) RES=$2 ;;
    --assets) ASSETS=$2 ;;
    --package) PKG=$2 ;;
    --src) SRC=$2 ;;
    --main-list) MAIN_LIST=$2 ;;
    --test-list) TEST_LIST=$2 ;;
    --classes) CLASSES=$2 ;;
    --test-classes) TEST_CLASSES=$2 ;;
    --gen) GEN=$2 ;;
    --extra-r) EXTRA_R=$2 ;;
    --apklibs) APKLIBS=$2 ;;
    --apklib-src) APKLIB_SRC=$2 ;;
    *) echo "android-prepare: unknown option $1" >&2; exit 2 ;;
  esac
  shift 2
done

FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "android-prepare: aapt is missing (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-prepare: $FRAMEWORK is missing" >&2; exit 1; }
mkdir -p "$OUT" "$CLASSES" "$TEST_CLASSES"

read_list() { [ -f "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
mapfile -t MAIN_AARS < <(read_list "$MAIN_LIST")
mapfile -t TEST_AARS < <(read_list "$TEST_LIST")
APKLIB_FILES=()
if [ -n "$APKLIBS" ] && [ -d "$APKLIBS" ]; then mapfile -t APKLIB_FILES < <(find "$APKLIBS" -name '*.apklib' | sort); fi

# Skip everything when nothing that goes in has changed.
stamp() {
  {
    sha1sum "$0" "$FRAMEWORK"
    echo "$PKG $EXTRA_R ${MAIN_AARS[*]:-} ${TEST_AARS[*]:-} ${APKLIB_FILES[*]:-} $APKLIB_SRC"
    for d in "$MANIFEST" "$RES" "$ASSETS"; do
      if [ -e "$d" ]; then find "$d" -type f -print0 | sort -z | xargs -0 -r sha1sum; fi
    done
    find "$SRC" -name '*.java' -print0 | sort -z | xargs -0 -r grep -ho '\b[a-z][a-z0-9_.]*\.R[.;]' | sort -u
  } | sha1sum | cut -d' ' -f1
}
STAMP=$(stamp)
if [ -f "$OUT/stamp" ] && [ "$(cat "$OUT/stamp")" = "$STAMP" ] && [ -f "$OUT/resources.ap_" ] \
   && [ -f "$TEST_CLASSES/com/android/tools/test_config.properties" ] && [ -d "$CLASSES/androidx" ]; then
  exit 0
fi

unz() { # zip, dest
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

# aapt v1 cannot read some aapt2-era resource forms: rewrite them.
aapt1_compat() {
  local res=$1
  find "$res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
  find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
  find "$res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

rm -rf "$OUT/aar" "$GEN"
mkdir -p "$OUT/aar" "$GEN"
RES_DIRS=()
PACKAGES=()
explode() { # kind index aar classes-dir
  local dir="$OUT/aar/$1-$(printf %03d "$2")-$(basename "$3" .aar)"
  mkdir -p "$dir"
  unz "$3" "$dir"
  [ -f "$dir/classes.jar" ] && unz "$dir/classes.jar" "$4"
  if [ -d "$dir/libs" ]; then for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unz "$j" "$4"; done; fi
  if [ "$1" = main ]; then
    if [ -d "$dir/res" ]; then aapt1_compat "$dir/res"; RES_DIRS+=("$dir/res"); fi
    local p
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PACKAGES+=("$p|$dir")
  fi
}
i=0; for a in "${MAIN_AARS[@]}"; do i=$((i+1)); explode main $i "$a" "$CLASSES"; done
i=0; for a in "${TEST_AARS[@]}"; do i=$((i+1)); explode test $i "$a" "$TEST_CLASSES"; done
for d in "$CLASSES" "$TEST_CLASSES"; do
  rm -rf "$d/module-info.class" "$d/META-INF/versions" "$d/META-INF/MANIFEST.MF"
done

# apklibs (library source and res, such as PullToRefresh): the sources go to their own generated
# source root, the res to aapt, and each package gets an R.
APKLIB_PKGS=()
if [ -n "$APKLIB_SRC" ]; then rm -rf "$APKLIB_SRC"; mkdir -p "$APKLIB_SRC"; fi
for a in "${APKLIB_FILES[@]}"; do
  dir="$OUT/aar/apklib-$(basename "$a" .apklib)"
  mkdir -p "$dir"
  unz "$a" "$dir"
  [ -d "$dir/src" ] && cp -r "$dir/src/." "$APKLIB_SRC/"
  if [ -d "$dir/res" ]; then aapt1_compat "$dir/res"; RES_DIRS+=("$dir/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && APKLIB_PKGS+=("$p")
done
# android.util.FloatMath left the platform in API 23
if [ -n "$APKLIB_SRC" ]; then
  find "$APKLIB_SRC" -name '*.java' -print0 | xargs -0 -r sed -i -e 's/FloatMath\.floor(/(float) Math.floor(/g' -e '/import android\.util\.FloatMath;/d'
fi

# R classes only for the library packages whose R is used: by AAR bytecode, app sources or --extra-r.
SRC_REFS=$(find "$SRC" -name '*.java' -print0 | xargs -0 -r grep -ho '\b[a-z][a-z0-9_.]*\.R[.;]' | sort -u || true)
EXTRA=()
for e in "${PACKAGES[@]}"; do
  p=${e%%|*}; dir=${e#*|}
  [ "$p" = "$PKG" ] && continue
  slash=${p//./\/}
  # grep -c reads to the end, so unzip never dies of a closed pipe under pipefail
  if grep -qx "$p\.R[.;]" <<<"$SRC_REFS" \
     || { [ -f "$dir/classes.jar" ] && [ "$(unzip -p "$dir/classes.jar" '*.class' 2>/dev/null | grep -ac "$slash/R\\$")" != 0 ]; }; then
    EXTRA+=("$p")
  fi
done
if [ -n "$EXTRA_R" ]; then IFS=: read -ra more <<<"$EXTRA_R"; EXTRA+=("${more[@]}"); fi
EXTRA+=("${APKLIB_PKGS[@]}")
EXTRA_JOINED=$(printf '%s\n' "${EXTRA[@]}" | sort -u | paste -sd: -)
printf '%s\n' "${EXTRA[@]}" | sort -u > "$OUT/r-packages.txt"

CMD=(aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" -I "$FRAMEWORK" -S "$RES")
for r in "${RES_DIRS[@]}"; do CMD+=(-S "$r"); done
[ -d "$ASSETS" ] && CMD+=(-A "$ASSETS")
CMD+=(--custom-package "$PKG")
[ -n "$EXTRA_JOINED" ] && CMD+=(--extra-packages "$EXTRA_JOINED")
CMD+=(-J "$GEN" -F "$OUT/resources.ap_")
printf '%q ' "${CMD[@]}" > "$OUT/aapt-command.txt"
if ! "${CMD[@]}" > "$OUT/aapt.log" 2>&1; then
  grep -v 'warning' "$OUT/aapt.log" >&2 || true
  echo "android-prepare: aapt failed (see $OUT/aapt.log)" >&2
  exit 1
fi

mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_merged_assets=$ASSETS
android_custom_package=$PKG
EOF
echo "$STAMP" > "$OUT/stamp"
