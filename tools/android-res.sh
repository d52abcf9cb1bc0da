#!/usr/bin/env bash
# Android "AAR + resources" step for a Maven build (run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin copied the AAR files into target/aar/{main,all}-files/).
#  1. puts classes.jar (+ libs/*.jar) of each AAR on the class path by unzipping it into
#     target/classes (compile/runtime AARs) or target/test-classes (test-only AARs);
#  2. runs aapt (AAPT1, Debian) on the manifest + src/main/res + every AAR's res against
#     framework-res.apk: writes target/resources.ap_, target/R.txt and R.java for the app package and
#     the extra app packages; then an R.java for every AAR package from its R.txt (library code reads
#     its own R at run time);
#  3. writes com/android/tools/test_config.properties for Robolectric (binary resources).
# usage: android-res.sh <basedir> <build dir> <app package> [extra app packages, colon-separated]
set -euo pipefail
BASE=$1
OUT=$2
APP_PKG=$3
EXTRA_APP_PKGS=${4:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

if ! command -v "$AAPT" >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "android-res.sh: need aapt and $FRAMEWORK; run tools/install-apt-deps.sh" >&2
  exit 1
fi

AAR_MAIN=$OUT/aar/main
AAR_ALL=$OUT/aar/all
GEN_APP=$OUT/generated-sources/r-app     # R of the app packages: seen by kotlinc and javac
GEN_LIB=$OUT/generated-sources/r-libs    # R of the AAR packages: javac only
mkdir -p "$OUT/classes" "$OUT/test-classes" "$GEN_APP" "$GEN_LIB"

# AARs are built for AAPT2; AAPT1 rejects three of its leniencies:
#  - <id name="x"/>                          -> <item type="id" name="x"/>
#  - <attr format="float" name="android:y"/> (re-declaring a format of a framework attr inside a
#    declare-styleable: 'Attribute "android:y" has already been defined') -> drop the format
#  - "@id/z" before any "@+id/z" in layouts ('No resource found that matches the given name') -> "@+id/z"
fix_res_for_aapt1() { # <res dir>
  find "$1" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  find "$1" -name '*.xml' -not -path '*/values*/*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

# --- 0. unzip the AARs that maven-dependency-plugin copied (target/aar/{main,all}-files/*.aar) ----
for scope in main all; do
  for a in "$OUT/aar/$scope-files"/*.aar; do
    [ -f "$a" ] || continue
    d="$OUT/aar/$scope/$(basename "$a" .aar)"
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
      [ "$scope" = main ] && [ -d "$d/res" ] && fix_res_for_aapt1 "$d/res"
    fi
  done
done

# --- 1. AAR classes ------------------------------------------------------------------------
unpack_classes() { # <aar dir> <dest>
  local d=$1 dest=$2 j
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$dest"
  done
}
for d in "$AAR_MAIN"/*/; do unpack_classes "$d" "$OUT/classes"; done
if [ -d "$AAR_ALL" ]; then
  for d in "$AAR_ALL"/*/; do
    [ -d "$AAR_MAIN/$(basename "$d")" ] || unpack_classes "$d" "$OUT/test-classes"
  done
fi
rm -f "$OUT/classes/META-INF/MANIFEST.MF" "$OUT/test-classes/META-INF/MANIFEST.MF"

# --- 2. aapt ---------------------------------------------------------------------------------
# The app's res, plus the ids of the hand-written com/garrorex/invoicemaker/R.java pinned to its values
# (public.xml), so that both R classes agree.
APP_RES=$OUT/app-res
rm -rf "$APP_RES"; mkdir -p "$APP_RES/values"; cp -r "$BASE/src/main/res/." "$APP_RES/"
sed -n -E 's/.*public static final int ([A-Za-z0-9_]+) = ([0-9]+);.*/\1 \2/p' "$BASE/src/main/java/com/garrorex/invoicemaker/R.java" |
  awk '{ ids = ids sprintf("  <item type=\"id\" name=\"%s\"/>\n", $1)
         pub = pub sprintf("  <public type=\"id\" name=\"%s\" id=\"0x%08x\"/>\n", $1, $2) }
       END { printf "<resources>\n%s</resources>\n", ids > "'"$APP_RES"'/values/pinned_ids.xml"
             printf "<resources>\n%s</resources>\n", pub > "'"$APP_RES"'/values/public.xml" }'
# App res first: with several -S, the first (left-most) definition wins; --auto-add-overlay adds the rest.
RES_ARGS=(-S "$APP_RES")
LIBS=()   # "package<TAB>R.txt" of every AAR that has resource symbols
for d in "$AAR_MAIN"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "${d%/}/res"); fi
  if [ -s "$d/R.txt" ]; then
    LIBS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)	${d%/}/R.txt")
  fi
done
ASSETS_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSETS_ARGS=(-A "$BASE/src/main/assets")

rm -rf "$GEN_APP" "$GEN_LIB"
mkdir -p "$GEN_APP" "$GEN_LIB"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" "${ASSETS_ARGS[@]}" \
  -J "$GEN_APP" ${EXTRA_APP_PKGS:+--extra-packages "$EXTRA_APP_PKGS"} \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"

# R of each library package: only the library's own symbols (its R.txt), with the app's final values
# (target/R.txt), as the Android Gradle plugin does. (aapt --extra-packages for ~25 libraries would
# write the whole table into every R: ~50 MB of Java.)
gen_lib_r() { # <package> <library R.txt> <app R.txt>  -> R.java on stdout
  awk -v pkg="$1" '
    FNR == NR { if ($1 == "int[]") keep["[] " $3] = 1; else keep[$2 " " $3] = 1; next }
    {
      if ($1 == "int[]") {
        if (!(("[] " $3) in keep)) next
        type = "styleable"; v = $0; sub(/^int\[\] styleable [^ ]+ /, "", v); gsub(/[{}]/, "", v)
        decl = "    public static final int[] " $3 " = {" v "};"
      } else {
        if (!(($2 " " $3) in keep)) next
        type = $2; decl = "    public static final int " $3 " = " $4 ";"
      }
      if (!(type in body)) order[++n] = type
      body[type] = body[type] decl "\n"
    }
    END {
      print "package " pkg ";\n\npublic final class R {\n  private R() {}"
      for (i = 1; i <= n; i++) { t = order[i]; print "  public static final class " t " {"; printf "%s", body[t]; print "  }" }
      print "}"
    }' "$2" "$3"
}
for entry in "${LIBS[@]}"; do
  pkg=${entry%%	*}; rtxt=${entry#*	}
  [ "$pkg" = "$APP_PKG" ] && continue
  case ":$EXTRA_APP_PKGS:" in *":$pkg:"*) continue ;; esac
  dir="$GEN_LIB/${pkg//.//}"
  [ -f "$dir/R.java" ] && continue   # two AARs with one package: same symbols source
  mkdir -p "$dir"
  gen_lib_r "$pkg" "$rtxt" "$OUT/R.txt" > "$dir/R.java"
done

# --- 3. Robolectric build-system config ----------------------------------------------------
CFG=$OUT/test-classes/com/android/tools
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "android-res.sh: $(( ${#RES_ARGS[@]} / 2 )) res dirs; R for $APP_PKG${EXTRA_APP_PKGS:+:$EXTRA_APP_PKGS} (aapt) and ${#LIBS[@]} libraries (from R.txt)"
