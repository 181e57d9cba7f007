// Run by exec-maven-plugin (JDK source launcher): AARs -> class path + res; aapt2-only res syntax -> aapt v1; aapt, linked
// against Debian's API 29 framework-res.apk -> resources.apk + R.txt -> R.java per package; Robolectric's test_config.properties
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.UnaryOperator;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * All state lives in main's locals; the static helpers below take paths and strings and keep
 * nothing between calls.
 */
public class AndroidRes {
  public static void main(String[] args) throws Exception {
    // Each argument is key=value, and one without "=" throws. The TreeMap keeps keys sorted, so
    // o.toString() is the same text for the same arguments, which the stamp comparison needs.
    // basedir, target, classes, testClasses, framework and extraPackages must all be given.
    Map<String, String> o = new TreeMap<>();
    for (String s : args) o.put(s.split("=", 2)[0], s.split("=", 2)[1]);
    Path src = Path.of(o.get("basedir"), "src/main"), tg = Path.of(o.get("target")), out = tg.resolve("android"), stamp = out.resolve("stamp");
    // Skips the work only when no input (res, assets, manifest, aar/main.txt) is newer than the
    // stamp and the stamp holds exactly this argument map. mtime gives 0 for a missing path.
    if (Stream.of(src.resolve("res"), src.resolve("assets"), src.resolve("AndroidManifest.xml"), tg.resolve("aar/main.txt")).flatMap(AndroidRes::walk)
        .mapToLong(AndroidRes::mtime).max().orElse(0) <= mtime(stamp) && Files.readString(stamp).equals(o.toString())) {
      System.out.println("[AndroidRes] up to date");
      return;
    }
    List<Path> libs = new ArrayList<>(), res = new ArrayList<>(List.of(out.resolve("res")));  // app res first: it wins
    // Main AARs add their classes to the class path and their unpacked directory to libs. Test
    // AARs below only add classes and give no resources.
    for (Path aar : list(tg.resolve("aar/main.txt"))) libs.add(unpack(aar, tg.resolve("aar"), Path.of(o.get("classes"))));
    for (Path aar : list(tg.resolve("aar/test.txt"))) unpack(aar, tg.resolve("aar"), Path.of(o.get("testClasses")));
    // Wiped first so deleted source files don't survive. The Files.copy calls without
    // REPLACE_EXISTING would also throw on a file already there.
    deleteTree(out.resolve("res"));
    // src.relativize(parent) of src/main/res/layout/a.xml is "res/layout", so the copy lands at
    // out/res/layout/a.xml.
    for (Path f : walk(src.resolve("res")).filter(Files::isRegularFile).collect(Collectors.toList()))
      Files.copy(f, Files.createDirectories(out.resolve(src.relativize(f.getParent()).toString())).resolve(f.getFileName()));
    for (Path d : libs) res.add(d.resolve("res"));
    // Edits touch only the copies and the unpacked library res, never src/main. Any directory
    // whose name starts with "values" (values, values-v21) goes through values().
    for (Path f : res.stream().flatMap(AndroidRes::walk).filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()))
      edit(f, s -> // values: see values(); other XML: "@id/x" -> "@+id/x" (aapt v1 misses an id that is defined further down)
          f.getParent().getFileName().toString().startsWith("values") ? values(s) : s.replace("\"@id/", "\"@+id/"));

    Path manifest = src.resolve("AndroidManifest.xml"), apk = out.resolve("resources.apk"), gen = tg.resolve("generated-sources/r");
    String pkg = pkg(manifest);
    // putIfAbsent: when two AARs declare one package, the first in sorted path order keeps its
    // R.txt.
    Map<String, Path> libR = new TreeMap<>();  // library package -> its R.txt
    for (Path d : libs) if (Files.exists(d.resolve("R.txt")))
      libR.putIfAbsent(pkg(d.resolve("AndroidManifest.xml")), d.resolve("R.txt"));

    // -I links against the framework APK. --output-text-symbols puts R.txt in out, which is read
    // back below. --auto-add-overlay lets later -S directories add resources the earlier ones
    // lack.
    List<String> cmd = new ArrayList<>(List.of(aapt(), "package", "-f", "--auto-add-overlay", "-M", manifest.toString(), "-I",
        framework(o.get("framework")), "-F", apk.toString(), "--output-text-symbols", out.toString(), "-J", out.toString()));
    for (Path r : res) if (Files.isDirectory(r)) cmd.addAll(List.of("-S", r.toString()));
    if (Files.isDirectory(src.resolve("assets"))) cmd.addAll(List.of("-A", src.resolve("assets").toString()));
    Process aapt = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String log = new String(aapt.getInputStream().readAllBytes());
    System.out.print(log);
    if (aapt.waitFor() != 0) {  // e.g. "In <declare-styleable> ColorStateListItem, unable to find attribute android:lStar"
      Set<String> names = new TreeSet<>();  // android: names in the errors; which AARs use them (aapt often doesn't say)
      // Matches names such as "android:lStar" or "@android:attr/foo", each collected once.
      for (Matcher m = Pattern.compile("@?android:[\\w/.]+").matcher(log); m.find(); ) names.add(m.group());
      // Reads every XML file of every library once per name, so a long error log can take a while.
      for (String n : names) for (Path d : libs)
        if (walk(d.resolve("res")).anyMatch(f -> f.toString().endsWith(".xml") && read(f).contains(n)))
          System.out.println("[AndroidRes] " + n + " is used by " + d.getFileName() + ": missing from " + o.get("framework")
              + "? That library version is too new for it: take an older one.");
      throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
    }
    // LinkedHashMap keeps R.txt order. A repeated key keeps its first position but the last line.
    Map<String, String> ids = new LinkedHashMap<>();  // "type name" -> R.txt line ("int id toolbar 0x7f0a0012")
    for (String l : Files.readAllLines(out.resolve("R.txt"))) ids.put(key(l), l);
    deleteTree(gen);
    // The app package and each extra package get the whole symbol table. A blank extraPackages
    // adds nothing.
    List<String> full = new ArrayList<>(List.of(pkg));  // app package (+ extraPackages): every symbol
    for (String p : o.get("extraPackages").split(":")) if (!p.isBlank()) full.add(p.trim());
    for (String p : full) writeR(gen, p, ids.values());
    // A library gets only the names its own R.txt lists, with the values taken from the app's
    // table. Names absent from that table are dropped. A library whose package is already in full
    // is skipped.
    for (var e : libR.entrySet()) if (!full.contains(e.getKey()))  // library: the symbols of its own R.txt
      writeR(gen, e.getKey(), Files.readAllLines(e.getValue()).stream().map(l -> ids.get(key(l))).filter(Objects::nonNull).collect(Collectors.toList()));
    // Robolectric looks up com/android/tools/test_config.properties on the test class path.
    Files.writeString(Files.createDirectories(Path.of(o.get("testClasses"), "com/android/tools")).resolve("test_config.properties"),
        "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk + "\nandroid_custom_package=" + pkg + "\n");
    // Written last, so it only records a run that got through aapt and the R generation.
    Files.writeString(stamp, o.toString());
    System.out.println("[AndroidRes] " + libs.size() + " AARs, " + ids.size() + " resources, R for " + full + " + " + libR.size() + " libraries");
  }

  static String pkg(Path manifest) throws IOException {
    // Lazily skips to the first <manifest tag that has a package attribute. With no match,
    // replaceAll leaves the text unchanged and the whole file comes back.
    return Files.readString(manifest).replaceAll("(?s).*?<manifest[^>]*\\spackage=\"([^\"]+)\".*", "$1");
  }

  /**
   * "int id toolbar 0x7f0a0012" gives "id toolbar". A line with fewer than four fields gives "".
   */
  static String key(String l) { String[] f = l.split(" ", 4); return f.length == 4 ? f[1] + " " + f[2] : ""; }

  static String framework(String apk) {  // aapt v1 reads an APK's resources.arsc (it can't read android-all's jars)
    if (Files.isRegularFile(Path.of(apk))) return apk;
    throw new IllegalStateException(apk + " missing: apt-get install -y android-framework-res (.ci/run does)");
  }

  static String aapt() {
    // Returns the first PATH entry holding an executable aapt.
    for (String d : System.getenv("PATH").split(":")) if (Files.isExecutable(Path.of(d, "aapt"))) return d + "/aapt";
    throw new IllegalStateException("aapt not found: apt-get update && apt-get install -y aapt (.ci/run does)");
  }

  /**
   * Each line splits into value type, resource type, name and value. A styleable line's value "{
   * 0x..., ... }" becomes an array initializer. The TreeMap sorts the nested classes by resource
   * type.
   */
  static void writeR(Path gen, String pkg, Collection<String> lines) throws IOException {  // int[] styleable X { .. } | int attr y 0x7f..
    Map<String, StringBuilder> types = new TreeMap<>();
    for (String[] f : lines.stream().map(l -> l.split(" ", 4)).collect(Collectors.toList()))
      types.computeIfAbsent(f[1], k -> new StringBuilder()).append("    public static final " + f[0] + " " + f[2] + " = " + f[3] + ";\n");
    StringBuilder b = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
    types.forEach((t, body) -> b.append("  public static final class " + t + " {\n").append(body).append("  }\n"));
    Files.writeString(Files.createDirectories(gen.resolve(pkg.replace('.', '/'))).resolve("R.java"), b.append("}\n"));
  }

  static List<Path> list(Path f) throws IOException {
    // The file holds colon-separated paths. Sorting makes the unpack order, and so which class
    // overwrites another, the same on every run.
    return Arrays.stream(Files.readString(f).trim().split(":")).filter(s -> !s.isBlank()).map(Path::of).sorted().collect(Collectors.toList());
  }

  static Path unpack(Path aar, Path root, Path classDir) throws IOException {
    // "foo-1.0.aar" unpacks to root/foo-1.0, cleared first.
    Path dir = root.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
    deleteTree(dir);
    try (ZipFile zip = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(zip.entries())) try (InputStream in = zip.getInputStream(e)) {
        // Jar entries are copied with REPLACE_EXISTING, so a class in a later AAR overwrites one
        // of the same name. Names containing ".." are skipped.
        if (e.getName().matches("classes.jar|libs/[^/]+\\.jar")) {  // its entries onto the class path
          ZipInputStream z = new ZipInputStream(in);
          for (ZipEntry c; (c = z.getNextEntry()) != null; )
            if (!c.isDirectory() && !c.getName().equals("META-INF/MANIFEST.MF") && !c.getName().contains(".."))
              Files.copy(z, mkParent(classDir.resolve(c.getName())), StandardCopyOption.REPLACE_EXISTING);
        } else if (e.getName().matches("AndroidManifest.xml|R.txt|res/.*[^/]")) Files.copy(in, mkParent(dir.resolve(e.getName())));
      }
    }
    return dir;
  }

  // aapt2-only values syntax: <id name=x/> -> <item type="id" name=x/>; inside a <declare-styleable>, an android: attr
  // loses its format= (aapt v1 takes that as a redefinition of the framework attr: "has already been defined")
  static final Pattern STYLEABLE = Pattern.compile("<declare-styleable\\b.*?</declare-styleable>", Pattern.DOTALL),
      ANDROID_ATTR = Pattern.compile("<attr\\b[^>]*\\bname=\"android:[^>]*>");

  static String values(String s) {
    // <id> is rewritten over the whole file first. Then, in each styleable block, <attr
    // name="android:textColor" format="color"/> becomes <attr name="android:textColor"/>.
    return replaceEach(STYLEABLE, s.replaceAll("<id\\s+name=", "<item type=\"id\" name="),
        block -> replaceEach(ANDROID_ATTR, block, a -> a.replaceAll("\\sformat=\"[^\"]*\"", "")));
  }

  static String replaceEach(Pattern p, String s, UnaryOperator<String> f) {
    Matcher m = p.matcher(s);
    StringBuilder b = new StringBuilder();
    while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(f.apply(m.group())));
    return m.appendTail(b).toString();
  }

  static String read(Path f) { try { return Files.readString(f); } catch (IOException e) { throw new UncheckedIOException(e); } }

  static void edit(Path f, UnaryOperator<String> op) throws IOException {
    String s = Files.readString(f), t = op.apply(s);
    // Writes only when something changed, so untouched files keep their modification time.
    if (!t.equals(s)) Files.writeString(f, t);
  }

  static Path mkParent(Path f) throws IOException { Files.createDirectories(f.getParent()); return f; }

  static Stream<Path> walk(Path p) {
    if (!Files.exists(p)) return Stream.empty();
    // A missing path gives an empty stream. Collecting eagerly closes the directory stream before
    // returning.
    try (var s = Files.walk(p)) { return s.collect(Collectors.toList()).stream(); } catch (IOException e) { throw new UncheckedIOException(e); }
  }

  static long mtime(Path p) { try { return Files.getLastModifiedTime(p).toMillis(); } catch (IOException e) { return 0; } }

  /**
   * Reverse order deletes children before their parent directories.
   */
  static void deleteTree(Path p) throws IOException { for (Path f : walk(p).sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f); }
}
