#!/usr/bin/env bash
# The Android part of the Maven build (pom.xml runs it in generate-sources), given the build folder and
# jarjar's class path:
# - unpacks the AARs (BUILD/aars/<artifact>.aar) and puts their classes into BUILD/classes, so that they are on the
#   compile and test class paths; caldroid and materialdatetimepicker are first moved from android.support
#   to androidx with jarjar;
# - has Debian's aapt make the R classes (the app's, each library's, CustomProgressBar's and the stand-ins')
#   and the resource APK that Robolectric reads, named in com/android/tools/test_config.properties.
set -euo pipefail
out=$1
jarjar_cp=$2
cd "$(dirname "$0")"
aars=$out/aars
framework=/usr/share/android-framework-res/framework-res.apk

if [ ! -f "$out/classes/.aar-classes" ]; then
    mkdir -p "$out/classes"
    for aar in "$aars"/*.aar; do
        unzip -qo "$aar" -d "${aar%.aar}"
    done
    cat > "$out/jetify.rules" <<'EOF'
rule android.support.annotation.** androidx.annotation.@1
rule android.support.v4.app.** androidx.fragment.app.@1
rule android.support.v4.content.ContextCompat androidx.core.content.ContextCompat
rule android.support.v4.util.** androidx.collection.@1
rule android.support.v4.view.accessibility.** androidx.core.view.accessibility.@1
rule android.support.v4.view.ViewPager** androidx.viewpager.widget.ViewPager@1
rule android.support.v4.view.PagerAdapter androidx.viewpager.widget.PagerAdapter
rule android.support.v4.view.** androidx.core.view.@1
rule android.support.v4.widget.ExploreByTouchHelper androidx.customview.widget.ExploreByTouchHelper
EOF
    for dir in "$aars"/*/; do
        name=$(basename "$dir")
        for jar in "$dir"classes.jar "$dir"libs/*.jar; do
            [ -f "$jar" ] || continue
            case $name in
                caldroid|materialdatetimepicker)
                    java -cp "$jarjar_cp" org.pantsbuild.jarjar.Main process "$out/jetify.rules" "$jar" "$out/$name-androidx.jar"
                    jar=$out/$name-androidx.jar ;;
            esac
            unzip -qo "$jar" -d "$out/classes"
        done
    done
    rm -rf "$out/classes/META-INF" "$out/classes/module-info.class"
    touch "$out/classes/.aar-classes"
fi

# aapt 1 refuses layouts that use @id/x before @+id/x: declare every library id first
mkdir -p "$out/ids/values" "$out/assets" "$out/generated-sources/r" "$out/test-config/com/android/tools"
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    cat "$aars"/*/R.txt | awk '$2 == "id" { print "    <item type=\"id\" name=\"" $3 "\"/>" }' | sort -u
    echo '</resources>'
} > "$out/ids/values/ids.xml"

res=(-S src/main/res -S stubs/res)
packages=com.dravinex.customprogressbar:com.roughike.bottombar:com.singhdd.multitogglebutton:com.warkiz.widget
packages=$packages:mehdi.sakout.fancybuttons:com.rakshakhegde.stepperindicator
for dir in "$aars"/*/; do
    [ -d "$dir"res ] && res+=(-S "$dir"res)
    [ -d "$dir"assets ] && cp -r "$dir"assets/. "$out/assets/"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"AndroidManifest.xml | head -n 1)
    packages=$packages:$package
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -S "$out/ids" \
    -A "$out/assets" -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages "$packages"

cat > "$out/test-config/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$out/assets
android_custom_package=com.melvatia.showmygoal
EOF
