#!/usr/bin/env bash
# Explodes the support-library AARs that Maven copied, puts their classes on the class paths and
# runs Debian's aapt over the app's res and theirs, writing the R classes and the resource package
# that Robolectric loads. Paths come from the pom as environment variables.
set -euo pipefail
unzip_to() { local a=$1 d=$2; shift 2; mkdir -p "$d"
  if command -v unzip >/dev/null; then unzip -q -o "$a" "$@" -d "$d"; else (cd "$d" && jar xf "$a" "$@"); fi; }
explode() { local kind=$1 classes=$2 aar dir jar
  [ -d "$AARS_DIR/$kind" ] || return 0
  for aar in "$AARS_DIR/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"; rm -rf "$dir"; unzip_to "$aar" "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip_to "$jar" "$classes"; fi
    done
  done; }
explode main "$CLASSES_DIR"; explode test "$TEST_CLASSES_DIR"
res_args=(-S "$APP_RES"); pkgs=()
while IFS= read -r dir; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done < <(find "$AARS_DIR/main" -mindepth 1 -maxdepth 1 -type d | LC_ALL=C sort)
extra=$(printf '%s\n' "${pkgs[@]}" | LC_ALL=C sort -u | paste -sd: -)
asset_args=(); if [ -d "${APP_ASSETS:-}" ]; then asset_args=(-A "$APP_ASSETS"); fi
rm -rf "$R_DIR"; mkdir -p "$R_DIR" "$(dirname "$RES_APK")"
"$AAPT" package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${asset_args[@]}" -J "$R_DIR" --extra-packages "$extra" -F "$RES_APK"
