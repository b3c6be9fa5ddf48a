#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by maven-antrun-plugin from the project root.
#   main: unpack the compile AARs' classes into target/classes, link src/main/res and the AARs'
#         resources with aapt into target/resources.ap_, write the libraries' R classes to
#         target/generated-sources/aapt, and fail when aapt's ids differ from the committed R.java.
#   test: unpack the test AARs' classes into target/test-classes and point Robolectric at the
#         linked resources (com/android/tools/test_config.properties).
set -euo pipefail
mode=$1
target=$PWD/target
# aapt cannot open a whole android-all jar (too many entries): it gets a small package holding only
# that jar's AndroidManifest.xml and resources.arsc.
framework=$target/framework/framework-res.apk

if [ "$mode" = main ]; then classes=$target/classes; else classes=$target/test-classes; fi
mkdir -p "$classes"
res_args=()
packages=()
for aar in "$target/aars/$mode"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    if [ -n "$(find "$dir/res" -type f 2>/dev/null | head -1)" ]; then
        # aapt 1 does not know the short <id name="x"/> form that newer AARs use.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

if [ "$mode" = main ]; then
    if [ ! -e "$framework" ]; then
        rm -rf "$target/framework/res" && mkdir -p "$target/framework/res"
        unzip -q -o "$target/framework/android-all-framework.jar" AndroidManifest.xml resources.arsc -d "$target/framework/res"
        jar cfM "$framework" -C "$target/framework/res" .
    fi
    generated=$target/generated-sources/aapt
    rm -rf "$generated" && mkdir -p "$generated"
    aapt package -f -m --auto-add-overlay --no-version-vectors \
        -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -I "$framework" \
        --extra-packages "$(IFS=:; echo "${packages[*]}")" \
        -F "$target/resources.ap_" -J "$generated"
    # The app's R stays the committed one; aapt's copy is only compared with it.
    mv "$generated/de/telbetec/games/R.java" "$target/aapt-R.java"
    ids() {
        sed -n 's/.*class \([a-z]*\) .*/@\1/p; s/.*int \([A-Za-z0-9_]*\) *= *\([0-9a-fx]*\);.*/\1 \2/p' "$1" |
            while read -r name value; do
                case $name in @*) type=${name#@} ;; *) echo "$type.$name=$((value))" ;; esac
            done | sort
    }
    missing=$(comm -23 <(ids src/main/java/de/telbetec/games/R.java) <(ids "$target/aapt-R.java"))
    if [ -n "$missing" ]; then
        echo "aapt's ids differ from src/main/java/de/telbetec/games/R.java:" >&2
        echo "$missing" >&2
        exit 1
    fi
else
    mkdir -p "$classes/com/android/tools"
    cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=de.telbetec.games
PROPS
fi
