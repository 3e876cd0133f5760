#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to the class output (the
# test-only ones to the test output), and their resources go with src/main/res through Debian's
# aapt, which writes R for the app and each library and the resources apk that Robolectric reads.
set -e
t=target
rm -rf $t/aar
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=() packages=()
for aar in $t/aars/*.aar; do
	name=$(basename "$aar" .aar)
	dir=$t/aar/$name
	unzip -qo "$aar" -d "$dir"
	case $name in
		androidx.test*) out=$t/test-classes ;;
		*) out=$t/classes
			if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
				res+=(-S "$dir/res")
				packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
			fi ;;
	esac
	if [ -f "$dir/classes.jar" ]; then
		unzip -qqo "$dir/classes.jar" -d $out -x 'META-INF/*' >/dev/null 2>&1 || [ $? = 11 ]
	fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	--extra-packages "$(IFS=:; echo "${packages[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
	-J $t/generated-sources/r -F $t/resources.apk
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.apk
android_custom_package=tw.com.quametia.atm500pameter
END
