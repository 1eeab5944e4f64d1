#!/usr/bin/env bash
# Android part of the Maven build: unpacks the AARs and apklibs that the pom copied into
# target/aar-files, runs Debian's aapt for R and the resource apk, and writes the
# test_config.properties that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
A=$T/aar-files
X=$T/aar
FR=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
mkdir -p $T/classes $GEN $T/apklib-src $X
res=()
pkgs=()

for f in $A/*.aar; do
    d=$X/$(basename $f .aar)
    if [ ! -d $d ]; then
        mkdir -p $d
        unzip -qo $f -d $d
        if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d $T/classes; fi
        for j in $d/libs/*.jar; do
            if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
        done
        # aapt v1 rejects the <id name="x"/> shorthand
        if [ -d $d/res ]; then
            find $d/res -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        fi
    fi
    if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
        res+=(-S $d/res)
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
        # androidx.cardview.R is committed in src/main/java
        if [ "$p" != androidx.cardview ]; then pkgs+=($p); fi
    fi
done

for f in $A/*.apklib; do
    d=$X/$(basename $f .apklib)
    if [ ! -d $d ]; then
        mkdir -p $d
        unzip -qo $f -d $d
        if [ -d $d/src/com/handmark ]; then cp -r $d/src/com $T/apklib-src/; fi
        if [ -d $d/src/com/viewpagerindicator ]; then
            mkdir -p $T/apklib-src/com/viewpagerindicator
            for c in CirclePageIndicator PageIndicator; do
                sed -e 's/android\.support\.v4\.view\.\(ViewPager\|PagerAdapter\)/androidx.viewpager.widget.\1/g' \
                    -e 's/android\.support\.v4\.view\.\(MotionEventCompat\|ViewConfigurationCompat\)/androidx.core.view.\1/g' \
                    $d/src/com/viewpagerindicator/$c.java > $T/apklib-src/com/viewpagerindicator/$c.java
            done
        fi
    fi
    res+=(-S $d/res)
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done

assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I $FR -J $GEN --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_

mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.zalrerex.citycop
PROPS
