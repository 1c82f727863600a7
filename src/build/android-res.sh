#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources); see pom.xml.
# 1. unpacks every AAR that Maven resolved (lists written by dependency:build-classpath),
# 2. puts each AAR's classes.jar (and libs/*.jar) contents on the class path:
#    main-scope AARs -> target/classes, test-only AARs -> target/test-classes,
# 3. runs Debian's aapt (v1) over the app's res/ plus every AAR's res/ to make
#    R.java (app package + every library package whose classes use its own R)
#    and the binary resource package target/resources.ap_ for Robolectric.
set -euo pipefail

BUILD_DIR=$1          # ${project.build.directory}
MAIN_AARS=$2          # file: ':'-separated AAR paths, scope compile (main code)
ALL_AARS=$3           # file: ':'-separated AAR paths, scope test (everything)
MANIFEST=$4           # AndroidManifest.xml
APP_RES=$5            # the app's res/ folder
FRAMEWORK_RES=$6      # /usr/share/android-framework-res/framework-res.apk
ASSETS=${7:-}         # the app's assets/ folder (optional; used only if it exists)
AAPT=${AAPT:-aapt}

fail() { echo "android-res.sh: $*" >&2; exit 1; }
command -v "$AAPT" >/dev/null 2>&1 || fail "no '$AAPT' on PATH: apt-get install -y aapt android-framework-res"
[ -f "$FRAMEWORK_RES" ] || fail "no $FRAMEWORK_RES: apt-get install -y android-framework-res"
command -v unzip >/dev/null 2>&1 || fail "no unzip: apt-get install -y unzip"

AAR_DIR=$BUILD_DIR/aar
GEN_DIR=$BUILD_DIR/generated-sources/r
CLASSES=$BUILD_DIR/classes
TEST_CLASSES=$BUILD_DIR/test-classes
rm -rf "$AAR_DIR" "$GEN_DIR"
mkdir -p "$AAR_DIR" "$GEN_DIR" "$CLASSES" "$TEST_CLASSES"

# one path a line; the list file has no final newline, which `read` would drop
split() { { cat "$1"; echo; } | tr ':' '\n' | sed '/^$/d'; }

declare -A IS_MAIN=()
while read -r aar; do IS_MAIN[$aar]=1; done < <(split "$MAIN_AARS")

res_args=()
extra_pkgs=()
n=0
while read -r aar; do
    # ~/.m2/.../appcompat-v7/28.0.0/appcompat-v7-28.0.0.aar -> 00-appcompat-v7-28.0.0
    # (numbered: android.arch.core:runtime and android.arch.lifecycle:runtime
    #  are both runtime-1.1.1.aar)
    dir=$AAR_DIR/$(printf '%02d' $n)-$(basename "$aar" .aar)
    n=$((n + 1))
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -n "${IS_MAIN[$aar]:-}" ]; then dest=$CLASSES; else dest=$TEST_CLASSES; fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
    done
    [ -n "${IS_MAIN[$aar]:-}" ] || continue
    # res/ of main-scope AARs only; dependency order from Maven = dependents first,
    # and aapt v1 gives the first -S the highest priority
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    # the library needs an R class in its own package if its classes reference it
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    # (grep -c, not grep -q: with pipefail, -q's early exit fails the pipe)
    if [ -n "$pkg" ] && [ "$(unzip -p "$dir/classes.jar" '*.class' 2>/dev/null \
            | grep -acF "${pkg//.//}/R\$" || true)" != 0 ]; then
        extra_pkgs+=("$pkg")
    fi
done < <(split "$ALL_AARS")

extra=$(IFS=:; echo "${extra_pkgs[*]}")
echo "android-res.sh: library R packages: ${extra:-none}"

cmd=("$AAPT" package -f -m --auto-add-overlay
     -M "$MANIFEST"
     -I "$FRAMEWORK_RES"
     -S "$APP_RES" "${res_args[@]}"
     -J "$GEN_DIR"
     -F "$BUILD_DIR/resources.ap_")
if [ -n "$extra" ]; then cmd+=(--extra-packages "$extra"); fi
if [ -n "$ASSETS" ] && [ -d "$ASSETS" ]; then cmd+=(-A "$ASSETS"); fi
echo "android-res.sh: ${cmd[*]}" > "$BUILD_DIR/aapt-command.txt"
"${cmd[@]}"
