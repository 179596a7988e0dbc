#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs copied to target/aars, puts their classes on the
# class path, compiles all resources with aapt into the R classes and target/resources.ap_, and
# remaps the classes built against other package names. $1 is the class path of ASM.
set -euo pipefail
remap() { java -cp "$1" build/Remap.java "${@:2}"; }
pkgs=; res=()
for scope in main test; do
  out=target/classes; [ $scope = test ] && out=target/test-classes
  for aar in target/aars/$scope/*.aar; do
    d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
    if [[ $aar == *refresh-layout* ]]; then
      remap "$1" "$d/classes.jar" $out android/support/annotation/=androidx/annotation/ \
        android/support/v4/content/=androidx/core/content/ android/support/v4/view/ViewPager=androidx/viewpager/widget/ViewPager \
        android/support/v4/view/=androidx/core/view/ android/support/v4/widget/=androidx/core/widget/ \
        android/support/v7/widget/RecyclerView=androidx/recyclerview/widget/RecyclerView
    else
      unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*'
    fi
    [ $scope = main ] || continue
    pkgs+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
      res+=(-S "$d/res")
    fi
  done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r --extra-packages ${pkgs#:} \
  -F target/resources.ap_
remap "$1" target/aars/kotlin-android-extensions-*.jar target/kae org/jetbrains/kotlin/com/intellij/=com/intellij/
