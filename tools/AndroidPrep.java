/*
 * Prepares Android build inputs for a Maven build, and in a second mode trims kapt output. main
 * always refreshes the kapt symlink mirror and BuildConfig first. It then compares a metadata hash
 * of the AARs, resources, assets and manifest against the stamp file; on a match it only prunes
 * the output dirs back to the recorded keep lists. Otherwise it extracts the AARs, runs aapt,
 * compiles R and writes the Robolectric properties, and only then records the keep lists and the
 * stamp, so a run that fails part-way is redone in full next time. forAapt1 and frameworkAttrs
 * share two static sets: a lazily filled cache of framework attribute names, and the names
 * dropped, which main reports at the end.
 */
import javax.tools.ToolProvider;
import java.io.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Android "preparation" step that Gradle's Android plugin would do, run by Maven in
 * generate-sources (exec-maven-plugin runs `java tools/AndroidPrep.java`, JDK 11+ source launcher).
 *
 *  1. unzips every AAR that dependency:copy-dependencies put in target/aar-files/{main,test}:
 *     classes.jar and libs/*.jar are extracted straight into target/classes (main) or
 *     target/test-classes (test scope), so every later compiler and Surefire sees them;
 *     res/ and AndroidManifest.xml go to target/aar/<name>/ for aapt.
 *  2. runs Debian's aapt over src/main/AndroidManifest.xml + src/main/res + every AAR res/,
 *     against /usr/share/android-framework-res/framework-res.apk, producing the resource apk
 *     that Robolectric reads and R.java for the app package and for every library package that
 *     has resources (--extra-packages), except packages whose R.java already is in src/main/java.
 *  3. compiles those R.java files into target/classes.
 *  4. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
 * Skips 1-4 when their inputs did not change (stamp file); then it only prunes what earlier
 * compilations left in target/classes and target/test-classes (kapt must not see stale Hilt roots).
 * Always: writes BuildConfig.java (writeBuildConfig) and mirrors src/main/java into target/kapt-src without the checked-in generated-looking Java
 * files (mirrorForKapt). With the argument `dedupe` (run after kapt) it deletes every kapt-generated
 * source that src/main/java already has, so the checked-in copy is the one compiled.
 */
public class AndroidPrep {
  /**
   * Every other path is resolved from this absolute base, so relativize and startsWith compare
   * paths that share one root.
   */
  static Path base = Paths.get(System.getProperty("basedir", ".")).toAbsolutePath();
  static Path target = base.resolve("target");
  /**
   * Both values can be overridden with -D system properties; main and frameworkAttrs run the same
   * aapt binary against the same framework apk.
   */
  static String aapt = System.getProperty("aapt", "aapt");
  static String frameworkRes = System.getProperty("frameworkRes", "/usr/share/android-framework-res/framework-res.apk");

  /** Simple names that Dagger/Hilt/Room processors generate. */
  static final Pattern GENERATED = Pattern.compile(
      "(Hilt_\\w+|Dagger\\w+|\\w+_(\\w*Factory|MembersInjector|GeneratedInjector|HiltModules\\w*|HiltComponents|ComponentTreeDeps|Impl))\\.java");

  public static void main(String[] args) throws Exception {
    // The dedupe mode returns before the mirror, BuildConfig and stamp logic, so it touches only
    // kapt's generated sources.
    if (args.length > 0 && args[0].equals("dedupe")) { dedupe(); return; }
    long t0 = System.currentTimeMillis();
    // These two run before the stamp check, so they are refreshed on every run, including the
    // up-to-date path.
    mirrorForKapt();
    writeBuildConfig();
    Path manifest = base.resolve("src/main/AndroidManifest.xml");
    Path res = base.resolve("src/main/res"), assets = base.resolve("src/main/assets");
    List<Path> mainAars = list(target.resolve("aar-files/main")), testAars = list(target.resolve("aar-files/test"));
    Path stamp = target.resolve("android/prep.stamp");
    // Only path, size and modification time enter the digest, so touching an input without
    // changing it still forces a full run.
    String hash = hash(Stream.of(mainAars, testAars, files(res), files(assets), List.of(manifest))
        .flatMap(List::stream).collect(Collectors.toList()));
    Path mainOut = target.resolve("classes"), testOut = target.resolve("test-classes");
    Path keepMain = target.resolve("android/keep-classes.txt"), keepTest = target.resolve("android/keep-test-classes.txt");
    // Both keep lists must exist because prune reads them; without one the full path runs and
    // rewrites it.
    if (Files.exists(stamp) && Files.readString(stamp).equals(hash) && Files.exists(keepMain) && Files.exists(keepTest)) {
      // Library classes are in place; remove what earlier compilations left in the output dirs, so that
      // kapt (which must see target/classes, see pom) never takes a stale Hilt root/aggregated class for current.
      int n = prune(mainOut, keepMain) + prune(testOut, keepTest);
      System.out.printf("[android-prep] up to date; removed %d stale compiled files, %d ms%n", n, System.currentTimeMillis() - t0);
      return;
    }
    // Emptying both output dirs makes the keep lists written at the end hold only the extracted
    // library classes and the compiled R classes.
    deleteTree(mainOut);
    deleteTree(testOut);
    // 1. AARs
    List<Path> resDirs = new ArrayList<>();
    Set<String> libPackages = new TreeSet<>();
    // Main AARs are handled before test AARs, and within each scope in sorted order; a later jar
    // overwrites any class file an earlier one wrote.
    for (boolean test : new boolean[] {false, true}) {
      Path classesOut = target.resolve(test ? "test-classes" : "classes");
      Files.createDirectories(classesOut);
      for (Path aar : test ? testAars : mainAars) {
        // For example, "core-1.0.aar" unpacks its resources into target/aar/core-1.0.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = target.resolve("aar").resolve(name);
        deleteTree(dir);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
          for (ZipEntry e : Collections.list(zip.entries())) {
            String n = e.getName();
            if (e.isDirectory()) continue;
            if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
              try (InputStream in = zip.getInputStream(e)) { unjar(in, classesOut); }
            } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml")) {
              Path out = dir.resolve(n);
              Files.createDirectories(out.getParent());
              try (InputStream in = zip.getInputStream(e)) {
                // XML is decoded as UTF-8, rewritten by forAapt1 and written back as UTF-8; images
                // and other binaries are copied byte for byte.
                if (n.endsWith(".xml")) Files.writeString(out, forAapt1(new String(in.readAllBytes(), "UTF-8")));
                else Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
              }
            }
          }
        }
        // Only an AAR with at least one resource file adds a -S dir; its package is added only if
        // its manifest declares one.
        if (Files.isDirectory(dir.resolve("res")) && !files(dir.resolve("res")).isEmpty()) {
          resDirs.add(dir.resolve("res"));
          String pkg = packageOf(dir.resolve("AndroidManifest.xml"));
          if (pkg != null) libPackages.add(pkg);
        }
      }
    }
    // 2. aapt
    String appPackage = packageOf(manifest);
    // The app's own R is produced through -M, so its package is removed from the extra list; the
    // TreeSet keeps the names unique and sorted.
    libPackages.remove(appPackage);
    // A package with a checked-in R.java is left out, so javac never sees two R classes with the
    // same name.
    libPackages.removeIf(p -> Files.exists(base.resolve("src/main/java/" + p.replace('.', '/') + "/R.java")));
    Path gen = target.resolve("generated-sources/r"), apk = target.resolve("android/resources.ap_");
    deleteTree(gen);
    Files.createDirectories(gen);
    Files.createDirectories(apk.getParent());
    // -m creates package dirs under -J. --auto-add-overlay lets later -S dirs add resources the
    // earlier ones lack. aapt takes the first match from left to right, so app resources win over
    // library ones.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
        "--min-sdk-version", "21", "--target-sdk-version", "35",
        "-M", manifest.toString(), "-I", frameworkRes, "-J", gen.toString(), "-F", apk.toString()));
    if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); }
    for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    if (!libPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", libPackages)); }
    // The command is saved before running so a failure can be reproduced; arguments are joined
    // with single spaces and are not quoted.
    Files.writeString(target.resolve("android/aapt-cmd.txt"), String.join(" ", cmd) + "\n");
    // stderr is merged into stdout and fully read before waitFor, so aapt cannot block on a full
    // output pipe.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    if (p.waitFor() != 0) {
      throw new IllegalStateException("aapt failed (command in target/android/aapt-cmd.txt):\n" + out);
    }
    // 3. compile R.java into target/classes
    List<String> rFiles = files(gen).stream().map(Path::toString).collect(Collectors.toList());
    // -proc:none keeps annotation processors away from the generated R sources.
    List<String> javac = new ArrayList<>(List.of("-nowarn", "-proc:none", "--release", "17", "-d", target.resolve("classes").toString()));
    javac.addAll(rFiles);
    // Null streams make javac use the process's own stdin, stdout and stderr; any non-zero result
    // means a compile error.
    if (ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0)
      throw new IllegalStateException("javac failed on R.java");
    // 4. Robolectric's build-system properties
    Path props = target.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(props.getParent());
    Files.writeString(props, "android_merged_manifest=" + manifest + "\n"
        + "android_resource_apk=" + apk + "\n"
        + "android_custom_package=" + appPackage + "\n");
    // The keep lists are taken only after extraction and R compilation, so prune later deletes
    // everything else, such as classes from kapt or the main compile.
    Files.write(keepMain, listFiles(mainOut));
    Files.write(keepTest, listFiles(testOut));
    // The stamp is written last, so an exception anywhere above leaves the old or missing stamp
    // and the next run does full work again.
    Files.writeString(stamp, hash);
    // droppedAttrs was filled by forAapt1 while the AAR XML files were extracted.
    if (!droppedAttrs.isEmpty())
      System.out.println("[android-prep] dropped android: attributes unknown to framework-res.apk (API 29): " + droppedAttrs);
    System.out.printf("[android-prep] %d main + %d test AARs, %d res dirs, R for %s + %d library packages, %d ms%n",
        mainAars.size(), testAars.size(), resDirs.size(), appPackage, libPackages.size(), System.currentTimeMillis() - t0);
  }

  /**
   * Null until the first frameworkAttrs call; after that the same set is reused, so aapt dump runs
   * at most once per process.
   */
  static Set<String> fwAttrs;
  static Set<String> droppedAttrs = new TreeSet<>();

  /** Public android:attr names that Debian's framework-res.apk (Android 10, API 29) defines. */
  static Set<String> frameworkAttrs() throws IOException, InterruptedException {
    if (fwAttrs != null) return fwAttrs;
    Process p = new ProcessBuilder(aapt, "dump", "resources", frameworkRes).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    // Output is read to the end before waitFor; the exit status is not checked, and only lines
    // matching the pattern below add names.
    p.waitFor();
    fwAttrs = new HashSet<>();
    // Only "spec resource" lines for android:attr entries with exactly this flags value are
    // collected, and group 1 is the bare name.
    Matcher m = Pattern.compile("spec resource 0x\\w+ android:attr/(\\w+): flags=0x40000000").matcher(out);
    while (m.find()) fwAttrs.add(m.group(1));
    return fwAttrs;
  }

  /**
   * aapt2-only syntax that Debian's aapt (v1) rejects, rewritten to its v1 form: the <id/> tag, and
   * android: attributes newer than API 29 (e.g. android:lStar from API 31, in androidx.core), dropped.
   */
  static String forAapt1(String xml) throws IOException, InterruptedException {
    Set<String> known = frameworkAttrs();
    // android:NAME used as an attribute (NAME="..."), a styleable <attr name="android:NAME"> or a style item
    Matcher m = Pattern.compile("(?<=[\\s\"])android:(\\w+)(?=\\s*=|\")").matcher(xml);
    Set<String> unknown = new TreeSet<>();
    while (m.find()) if (!known.contains(m.group(1))) unknown.add(m.group(1));
    if (!unknown.isEmpty()) droppedAttrs.addAll(unknown);
    // Each unknown name holds only word characters, so it goes into the patterns unquoted.
    // Self-closed and full <attr> definitions, style <item> entries and whitespace-led attribute
    // assignments naming it are all removed.
    for (String a : unknown) {
      String q = "android:" + a;
      xml = xml.replaceAll("<attr\\s+name=\"" + q + "\"[^>]*/>", "")
               .replaceAll("(?s)<attr\\s+name=\"" + q + "\"[^>]*>.*?</attr>", "")
               .replaceAll("(?s)<item\\s+name=\"" + q + "\"[^>]*>.*?</item>", "")
               .replaceAll("<item\\s+name=\"" + q + "\"[^>]*/>", "")
               .replaceAll("\\s" + q + "\\s*=\\s*\"[^\"]*\"", "");
    }
    // For example, <id name="foo"/> and <id name="foo"></id> both become <item name="foo"
    // type="id"/>.
    return xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>")
              .replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item name=\"$1\" type=\"id\"/>");
  }

  /**
   * kapt must not see the checked-in, generated-looking Java files (X_Factory, X_HiltModules,
   * X_GeneratedInjector, Module_ProvideYFactory, ...): Hilt/Dagger regenerate most of them and javac
   * then fails with "duplicate class", and Hilt rejects X_HiltModules that lack @InstallIn. So kapt
   * reads target/kapt-src: symlinks to every file of src/main/java except those.
   */
  static void mirrorForKapt() throws IOException {
    Path src = base.resolve("src/main/java"), mirror = target.resolve("kapt-src");
    // The mirror is rebuilt from scratch on every run, so files deleted or renamed in
    // src/main/java leave no stale links.
    deleteTree(mirror);
    for (Path f : files(src)) {
      // The whole simple file name must match: "Foo_Factory.java", "UserDao_Impl.java" and any
      // name starting with "Dagger" are skipped, while "Foo.java" is linked.
      if (GENERATED.matcher(f.getFileName().toString()).matches()) continue;
      Path link = mirror.resolve(src.relativize(f));
      Files.createDirectories(link.getParent());
      // Links point at the absolute source file, so edits in src/main/java are seen through the
      // mirror without another run.
      Files.createSymbolicLink(link, f);
    }
  }

  /**
   * After kapt: drop every generated source that src/main/java already has, so that the checked-in
   * copy is the one compiled. The component code Dagger generated calls them only through
   * create()/newInstance()/get()/provide()/inject...(), which the checked-in copies also have.
   */
  static void dedupe() throws IOException {
    for (String set : new String[] {"main", "test"}) {
      Path src = base.resolve("src/" + set + "/java");
      for (String kind : new String[] {"kapt", "kaptKotlin"}) {
        // Main reads kapt/compile and kaptKotlin/compile, and test reads the matching .../test
        // dirs; a generated file is dropped when its relative path also exists under
        // src/<set>/java.
        Path gen = target.resolve("generated-sources/" + kind + "/" + (set.equals("main") ? "compile" : "test"));
        for (Path f : files(gen)) {
          if (Files.exists(src.resolve(gen.relativize(f)))) {
            Files.delete(f);
            System.out.println("[android-prep] using checked-in " + gen.relativize(f) + " instead of the generated one");
          }
        }
      }
    }
  }

  /** BuildConfig, as Gradle's Android plugin writes it, from the pom's properties (-Dtv=true: the TV build). */
  static void writeBuildConfig() throws IOException {
    String pkg = packageOf(base.resolve("src/main/AndroidManifest.xml"));
    // The manifest must declare a package; BuildConfig is placed in that package's directory.
    Path out = target.resolve("generated-sources/buildconfig/" + pkg.replace('.', '/') + "/BuildConfig.java");
    Files.createDirectories(out.getParent());
    // Property values are inserted verbatim; an unset isTv gives false through parseBoolean, while
    // unset string properties appear as the text "null".
    Files.writeString(out, "package " + pkg + ";\n\npublic final class BuildConfig {\n"
        + "  public static final boolean DEBUG = true;\n"
        + "  public static final String APPLICATION_ID = \"" + pkg + "\";\n"
        + "  public static final String VERSION_NAME = \"" + System.getProperty("versionName") + "\";\n"
        + "  public static final int VERSION_CODE = " + System.getProperty("versionCode") + ";\n"
        + "  public static final boolean IS_TV = " + Boolean.parseBoolean(System.getProperty("isTv")) + ";\n"
        + "  public static final String SERVER_URL = \"" + System.getProperty("serverUrl") + "\";\n}\n");
  }

  static String packageOf(Path manifest) throws IOException {
    if (!Files.exists(manifest)) return null;
    // A plain text search, not an XML parse: the first package="..." anywhere in the file wins.
    Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
    return m.find() ? m.group(1) : null;
  }

  static void unjar(InputStream in, Path outDir) throws IOException {
    ZipInputStream zin = new ZipInputStream(in);
    for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
      // Jar manifests are not copied, so no jar's META-INF/MANIFEST.MF lands in the class dirs.
      if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
      Path out = outDir.resolve(e.getName()).normalize();
      // Entries whose normalized path does not start with outDir are skipped rather than written.
      if (!out.startsWith(outDir)) continue;
      Files.createDirectories(out.getParent());
      Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static List<String> listFiles(Path dir) throws IOException {
    // Paths are stored relative to dir, in the same string form prune compares against.
    return files(dir).stream().map(f -> dir.relativize(f).toString()).collect(Collectors.toList());
  }

  static int prune(Path dir, Path keepList) throws IOException {
    Set<String> keep = new HashSet<>(Files.readAllLines(keepList));
    int n = 0;
    // Only regular files are deleted; emptied directories remain, and the count returned is what
    // main prints.
    for (Path f : files(dir)) if (!keep.contains(dir.relativize(f).toString())) { Files.delete(f); n++; }
    return n;
  }

  static List<Path> list(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) return List.of();
    // Only direct children ending in .aar are taken, sorted so that extraction order and the hash
    // input stay stable between runs.
    try (Stream<Path> s = Files.list(dir)) { return s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
  }

  static List<Path> files(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) return List.of();
    // A missing dir yields an empty list, so absent res or assets dirs simply add nothing.
    try (Stream<Path> s = Files.walk(dir)) { return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
  }

  static String hash(List<Path> files) throws Exception {
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    for (Path f : files) {
      // A missing input, such as an absent manifest, adds nothing to the digest instead of
      // throwing.
      if (!Files.exists(f)) continue;
      md.update((f + ":" + Files.size(f) + ":" + Files.getLastModifiedTime(f).toMillis() + "\n").getBytes());
    }
    // HexFormat gives lowercase hex, 64 characters for a SHA-256 digest, which is what the stamp
    // file stores and compares.
    return HexFormat.of().formatHex(md.digest());
  }

  static void deleteTree(Path dir) throws IOException {
    if (!Files.exists(dir)) return;
    try (Stream<Path> s = Files.walk(dir)) {
      // Reverse order puts children before their parents so each directory is empty when deleted;
      // Files.walk does not follow links, so clearing kapt-src removes the links and not the
      // sources.
      for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
    }
  }
}
