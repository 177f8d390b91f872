#!/usr/bin/env bash
# Does the part of Android's Gradle build that Maven lacks; pom.xml runs it.
#   main: unpacks the AARs that Maven copied, puts their classes in target/classes, links the
#         resources with aapt (R.java and target/resources.ap_) and tells Robolectric where they are.
#   test: puts the classes of the test-only AARs in target/test-classes.
set -eu
cd "$(dirname "$0")/.."
unpack() { # aar-folder class-folder
    for aar in "$1"/*.aar; do
        dir=target/aar/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$2"; fi
        done
        if [ -d "$dir/res" ]; then
            # aapt v1 does not know the <id name="x"/> shorthand.
            grep -rlZ '<id name=' "$dir/res" | xargs -0 -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
            res+=(-S "$dir/res")
        fi
        if [ -s "$dir/R.txt" ]; then
            packages+=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1):
        fi
    done
}
res=() packages=
case "$1" in
main)
    mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
    unpack target/aar/main target/classes
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
        -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
        --extra-packages "${packages}com.misavo.crop" -J target/generated-sources/r -F target/resources.ap_
    printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
        "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" com.fentanor.clockwidgets \
        > target/test-classes/com/android/tools/test_config.properties ;;
test)
    mkdir -p target/test-classes
    unpack target/aar/test target/test-classes ;;
esac
