#!/usr/bin/env bash
# Makes R for the app, its own packages and every aar with Debian's aapt, unpacks the aars'
# classes onto the class paths and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar && mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
packages=com.galdatro:org.torroza.sourcekit.vast
for scope in main test; do
  dest=$t/classes; [ $scope = test ] && dest=$t/test-classes
  for aar in $t/aars/$scope/*.aar; do
    name=$(basename "$aar" .aar); dir=$t/aar/$name
    [ -d "$dir" ] && continue
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    [ $scope = test ] && continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
      res+=(-S "$dir/res")
    fi
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$packages" -F $t/app.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/app.ap_
android_custom_package=com.galdatro.ejiga
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
# The backend stand-in (stubs/backend) answers the code's own hosts on this machine: a hosts file
# maps them to 127.0.0.1 and a trust store holds its certificate.
hosts="app.example feed.example media-host.example media-site.example app-backend.example vendor.example"
echo "127.0.0.1 localhost $hosts" > $t/hosts
if [ ! -f $t/backend.p12 ]; then
  keytool -genkeypair -keystore $t/backend.p12 -storetype PKCS12 -storepass changeit -alias backend \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend \
    -ext "SAN=$(echo dns:localhost $hosts | sed 's/ / dns:/g; s/ /,/g')" >/dev/null 2>&1
fi
