#!/usr/bin/env bash
# Prepares what Maven can't do by itself, before `mvn test`:
#  - the Android libraries of scripts/android-deps.xml (AARs) and React Native's AAR (from its npm
#    tarball) as one jar of classes, installed in the local Maven repository as
#    com.evdedex.build:android-deps:1, with their res/ kept for aapt;
#  - the R classes of every R package that the sources import, and the resource package that
#    Robolectric reads, made by aapt from src/main/res.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/android
framework=/usr/share/android-framework-res/framework-res.apk
rn=0.64.4
repo=$(mvn -q help:evaluate -Dexpression=settings.localRepository -DforceStdout 2>/dev/null || echo "$HOME/.m2/repository")
jar_in_repo=$repo/com/evdedex/build/android-deps/1/android-deps-1.jar
stamp=$(cat scripts/android-deps.xml | md5sum | cut -d' ' -f1)

if [ "$(cat $out/stamp 2>/dev/null)" != "$stamp" ] || [ ! -f "$jar_in_repo" ]; then
  rm -rf $out
  mkdir -p $out/libs $out/classes $out/aars
  mvn -B -q -f scripts/android-deps.xml dependency:copy-dependencies -DoutputDirectory="$PWD/$out/libs"
  (cd $out && npm pack --silent react-native@$rn >/dev/null \
    && tar xzf react-native-$rn.tgz package/android/com/facebook/react/react-native/$rn/react-native-$rn.aar \
    && mv package/android/com/facebook/react/react-native/$rn/react-native-$rn.aar libs/ \
    && rm -rf package react-native-$rn.tgz)
  for f in $out/libs/*; do
    case $f in
      *.aar)
        d=$out/aars/$(basename "$f" .aar)
        mkdir -p "$d"
        unzip -q -o "$f" -d "$d" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml 2>/dev/null || true
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
          if [ -f "$j" ]; then unzip -q -o "$j" -d $out/classes -x 'META-INF/*'; fi
        done ;;
      *.jar) unzip -q -o "$f" -d $out/classes -x 'META-INF/*' ;;
    esac
  done
  (cd $out/classes && jar cf ../android-deps.jar .)
  mvn -B -q install:install-file -Dfile=$out/android-deps.jar -DgroupId=com.evdedex.build \
    -DartifactId=android-deps -Dversion=1 -Dpackaging=jar
  # aapt 1 reads neither of these aapt2-era forms in the libraries' values.
  find $out/aars -path '*/res/values*' -name '*.xml' -exec perl -pi -e \
    's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g' {} +
  echo "$stamp" > $out/stamp
fi

# R for the project's packages and for each library that has resources (AARs carry no R class).
packages=com.evdedex.resources:com.evdedex.infra.ui:com.evdedex.infra.messaging_ui
packages=$packages:com.evdedex.lp_structured_content:com.evdedex.lpappointmentscheduler:com.evdedex.lpdatepicker
res_dirs=(-S src/main/res)
for d in $out/aars/*; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_dirs+=(-S "$d/res")
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  fi
done
rm -rf target/generated-sources/r
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_dirs[@]}" -I $framework \
  --extra-packages "$packages" -J target/generated-sources/r -F $out/resources.ap_
