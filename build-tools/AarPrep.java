// AarPrep: turns the AAR dependencies Maven resolved into things javac, kotlinc and Robolectric can use.
// Run by exec-maven-plugin as a JDK 11+ single-file program:  java build-tools/AarPrep.java key=value ...
//
//  1. unpacks every AAR listed in mainAars / testAars (class-path files written by dependency:build-classpath)
//     into <work>/aar/<group>__<artifact>-<version>/
//  2. copies each AAR's classes.jar and libs/*.jar classes into classesDir (main AARs) or testClassesDir
//     (AARs only reachable in test scope, e.g. androidx.test:monitor), so they are on the class paths;
//     META-INF/services files of several AARs are merged
//  3. merges the library manifests' components, meta-data and permissions into <work>/AndroidManifest.xml
//  4. copies the app's res/ to <work>/app-res (res/navigation* becomes res/xml*, @navigation/ -> @xml/) and
//     rewrites, in that copy and in the unpacked AAR res/, the aapt2-only forms Debian's aapt (v1) rejects:
//       <id name=".."/>  ->  <item type="id" name=".."/>        <macro> definitions inlined at @macro/ uses
//       <attr format=".." name="android:x"/> loses its format   <dimen>30%</dimen> -> fraction-typed dimen item
//       "@id/x" -> "@+id/x" outside values (forward refs)     android:lStar (API 31) dropped (stripAndroidAttrs)
//       res dirs qualified -v30 and up left out (maxResApi=29, the API of framework-res.apk)
//  5. runs aapt once: app res first, then every AAR res dir in Maven class-path order, -I framework-res.apk,
//     writing <work>/resources.ap_ (binary resources for Robolectric) and <work>/aapt/R.txt
//  6. writes R.java for the app package (all symbols, plus R.navigation aliases of the moved graphs) and for
//     each AAR package with a non-empty R.txt (only that AAR's symbols, ids from the final table), except
//     packages in skipRPackages
//  7. writes <testClassesDir>/com/android/tools/test_config.properties for Robolectric
// Re-runs are skipped while nothing it reads has changed (stamp file). After changing dependency versions
// run `mvn clean`: classes of AARs no longer used would otherwise stay in target/classes.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarPrep {
  static Map<String, String> a = new LinkedHashMap<>();

  public static void main(String[] args) throws Exception {
    for (String s : args) { int i = s.indexOf('='); a.put(s.substring(0, i), s.substring(i + 1)); }
    Path work = Paths.get(req("workDir"));
    Path classes = Paths.get(req("classesDir"));
    Path testClasses = Paths.get(req("testClassesDir"));
    Path gen = Paths.get(req("genDir"));
    Path manifest = Paths.get(req("manifest"));
    Path res = Paths.get(req("res"));
    Path assets = Paths.get(a.getOrDefault("assets", "src/main/assets"));
    String pkg = req("package");
    String aapt = a.getOrDefault("aapt", "aapt");
    String framework = a.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk");
    Set<String> skipR = new HashSet<>(split(a.getOrDefault("skipRPackages", ""), ","));
    List<Path> mainAars = readList(Paths.get(req("mainAars")));
    List<Path> testOnly = new ArrayList<>(readList(Paths.get(req("testAars"))));
    testOnly.removeAll(mainAars);

    String stamp = stamp(mainAars, testOnly, manifest, res, assets, framework);
    Path stampFile = work.resolve("aar-prep.stamp");
    Path apk = work.resolve("resources.ap_");
    Path marker = classes.resolve(".aar-prep");
    if (Files.exists(stampFile) && Files.exists(apk) && Files.exists(marker)
        && stamp.equals(Files.readString(stampFile))) {
      log("up to date");
      writeTestConfig(testClasses, work.resolve("AndroidManifest.xml"), res, assets, apk, pkg);
      return;
    }
    long t0 = System.currentTimeMillis();
    Path aarRoot = work.resolve("aar");
    deleteTree(aarRoot);
    deleteTree(gen);
    Map<String, Set<String>> libSymbols = new LinkedHashMap<>(); // R package -> "type name" keys
    List<Path> resDirs = new ArrayList<>();
    Map<String, String> services = new TreeMap<>();
    List<Path> libManifests = new ArrayList<>();
    for (Path aar : concat(mainAars, testOnly)) {
      Path dir = aarRoot.resolve(dirName(aar));
      unzip(aar, dir, null);
      Path target = mainAars.contains(aar) ? classes : testClasses;
      Path cj = dir.resolve("classes.jar");
      if (Files.exists(cj)) unzip(cj, target, services);
      Path libs = dir.resolve("libs");
      if (Files.isDirectory(libs)) {
        try (Stream<Path> s = Files.list(libs)) {
          for (Path j : s.filter(p -> p.toString().endsWith(".jar")).sorted().collect(Collectors.toList())) unzip(j, target, services);
        }
      }
      Path r = dir.resolve("res");
      if (Files.isDirectory(r) && hasFiles(r)) resDirs.add(r);
      if (mainAars.contains(aar) && Files.exists(dir.resolve("AndroidManifest.xml"))) libManifests.add(dir.resolve("AndroidManifest.xml"));
      Path rtxt = dir.resolve("R.txt");
      String libPkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
      if (libPkg != null && Files.exists(rtxt) && Files.size(rtxt) > 0 && !skipR.contains(libPkg) && !libPkg.equals(pkg)) {
        Set<String> keys = libSymbols.computeIfAbsent(libPkg, k -> new LinkedHashSet<>());
        for (String line : Files.readAllLines(rtxt)) { String[] f = line.split(" "); if (f.length >= 3) keys.add(f[1] + " " + f[2]); }
      }
    }
    // META-INF/services entries from several AARs are merged rather than overwritten
    for (Map.Entry<String, String> e : services.entrySet()) {
      Path p = Paths.get(e.getKey());
      Files.createDirectories(p.getParent());
      Files.writeString(p, e.getValue());
    }

    // a small manifest merge: library components, meta-data and permissions join the app's manifest
    Path merged = work.resolve("AndroidManifest.xml");
    mergeManifests(manifest, libManifests, merged, pkg);
    manifest = merged;

    // aapt: app resources first (they win), then AAR resources in Maven class-path order
    Path symDir = work.resolve("aapt");
    Files.createDirectories(symDir);
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "--no-crunch", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", framework, "-F", apk.toString(), "--output-text-symbols", symDir.toString(),
        "-J", symDir.toString())); // aapt writes R.txt only together with R.java; R.java here is unused
    for (String extra : split(a.getOrDefault("extraInclude", ""), ",")) { cmd.add("-I"); cmd.add(extra); }
    // app resources go through the same rewrites, from a copy; res/navigation* (aapt2-only) becomes res/xml*
    Path appRes = work.resolve("app-res");
    deleteTree(appRes);
    List<String> navNames = new ArrayList<>();
    if (Files.isDirectory(res)) {
      copyAppRes(res, appRes, navNames);
      cmd.add("-S"); cmd.add(appRes.toString());
    }
    List<Path> allRes = new ArrayList<>(resDirs);
    if (Files.isDirectory(appRes)) allRes.add(0, appRes);
    int maxApi = Integer.parseInt(a.getOrDefault("maxResApi", "29")); // framework-res.apk's API level
    int dropped = 0;
    for (Path r : allRes) dropped += dropNewerQualifiers(r, maxApi);
    if (dropped > 0) log("left out " + dropped + " resource dirs qualified -v" + (maxApi + 1) + " or higher (need a newer framework-res)");
    Map<String, String> macros = collectMacros(allRes);   // <macro> (aapt2-only) gets inlined
    for (Path r : allRes) sanitize(r, macros);
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (p.waitFor() != 0) {
      System.err.println(out);
      throw new IllegalStateException("aapt failed (exit " + p.exitValue() + "): " + String.join(" ", cmd));
    }
    if (!out.isBlank()) System.out.print(out);

    // R classes from the final symbol table
    List<String> table = Files.readAllLines(symDir.resolve("R.txt"));
    Map<String, String> byKey = new LinkedHashMap<>();
    for (String line : table) { String[] f = line.split(" ", 4); byKey.put(f[1] + " " + f[2], line); }
    for (String n : navNames) // R.navigation.<name> keeps working: same id as the compiled res/xml/<name>.xml
      byKey.put("navigation " + n, "int navigation " + n + " " + byKey.get("xml " + n).split(" ", 4)[3]);
    writeR(gen, pkg, new ArrayList<>(byKey.keySet()), byKey);
    int libs = 0;
    for (Map.Entry<String, Set<String>> e : libSymbols.entrySet()) {
      List<String> keys = new ArrayList<>(), missing = new ArrayList<>();
      for (String k : e.getValue()) {
        if (byKey.containsKey(k)) { keys.add(k); continue; }
        // a styleable index for an android: attribute this framework lacks (e.g. android:lStar, stripped by
        // sanitize) points at the library's own attribute of the same name, so TypedArray lookups stay in range
        Matcher m = Pattern.compile("styleable (\\w+)_android_(\\w+)").matcher(k);
        if (m.matches() && byKey.containsKey("styleable " + m.group(1) + "_" + m.group(2))) {
          byKey.put(k, "int styleable " + m.group(1) + "_android_" + m.group(2) + " "
              + byKey.get("styleable " + m.group(1) + "_" + m.group(2)).split(" ", 4)[3]);
          keys.add(k);
          log("alias " + e.getKey() + ".R." + k.replace(' ', '.') + " -> " + m.group(1) + "_" + m.group(2));
        } else {
          missing.add(k);
        }
      }
      // old AARs list their dependencies' symbols too, at the versions they were built against
      if (!missing.isEmpty())
        log(e.getKey() + ": " + missing.size() + " R.txt symbols not in the final table, left out (e.g. " + missing.get(0) + ")");
      writeR(gen, e.getKey(), keys, byKey);
      libs++;
    }
    writeTestConfig(testClasses, manifest, res, assets, apk, pkg);
    Files.writeString(stampFile, stamp);
    Files.writeString(marker, stamp);
    log(String.format("%d AARs (%d test-only), %d res dirs, R for %s + %d library packages, %d ms",
        mainAars.size() + testOnly.size(), testOnly.size(), resDirs.size(), pkg, libs, System.currentTimeMillis() - t0));
  }

  // --- aapt v1 compatibility rewrites of unpacked AAR resources (the AAR files themselves are untouched) ---
  static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>");
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
  static final Pattern ANDROID_ATTR_FORMAT1 = Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"");
  static final Pattern ANDROID_ATTR_FORMAT2 = Pattern.compile("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"");

  static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*", Pattern.DOTALL);
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

  static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)(-|$)");

  static int dropNewerQualifiers(Path resDir, int maxApi) throws IOException {
    int n = 0;
    try (Stream<Path> s = Files.list(resDir)) {
      for (Path d : s.filter(Files::isDirectory).collect(Collectors.toList())) {
        Matcher m = API_QUALIFIER.matcher(d.getFileName().toString());
        if (m.find() && Integer.parseInt(m.group(1)) > maxApi) { deleteTree(d); n++; }
      }
    }
    return n;
  }

  static Map<String, String> collectMacros(List<Path> resDirs) throws IOException {
    Map<String, String> m = new HashMap<>();
    for (Path d : resDirs) try (Stream<Path> s = Files.walk(d)) {
      for (Path f : s.filter(x -> x.toString().endsWith(".xml") && x.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
        Matcher x = MACRO.matcher(Files.readString(f));
        while (x.find()) m.putIfAbsent(x.group(1), x.group(2).trim());
      }
    }
    return m;
  }

  static String expandMacros(String s, Map<String, String> macros) {
    for (int depth = 0; depth < 10 && s.contains("@macro/"); depth++) {
      Matcher x = MACRO_REF.matcher(s);
      StringBuilder sb = new StringBuilder();
      while (x.find()) x.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(x.group(1), x.group())));
      x.appendTail(sb);
      s = sb.toString();
    }
    return s;
  }

  static void sanitize(Path resDir, Map<String, String> macros) throws IOException {
    Set<String> strip = new HashSet<>(split(a.getOrDefault("stripAndroidAttrs", "lStar"), ","));
    try (Stream<Path> s = Files.walk(resDir)) {
      for (Path f : s.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
        String x = Files.readString(f, StandardCharsets.UTF_8), y = x;
        if (y.contains("macro")) y = expandMacros(MACRO.matcher(y).replaceAll(""), macros);
        if (f.getParent().getFileName().toString().startsWith("values")) {
          y = ID_TAG.matcher(y).replaceAll("<item type=\"id\" name=\"$1\"/>");            // <id name=".."/> is aapt2-only
          y = FRACTION_DIMEN.matcher(y).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>"); // 30% dimens
          y = ANDROID_ATTR_FORMAT1.matcher(y).replaceAll("<attr name=\"$1\"");           // android: attrs can't be re-typed
          y = ANDROID_ATTR_FORMAT2.matcher(y).replaceAll("<attr name=\"$1\"");
          for (String attr : strip)                                                      // attrs newer than the framework
            y = y.replaceAll("<attr\\s+name=\"android:" + attr + "\"\\s*/>", "");
        } else {
          y = y.replace("\"@id/", "\"@+id/");                                            // forward @id refs across files
          for (String attr : strip) y = y.replaceAll("\\s+android:" + attr + "=\"[^\"]*\"", "");
        }
        if (!y.equals(x)) Files.writeString(f, y, StandardCharsets.UTF_8);
      }
    }
  }

  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final String TOOLS_NS = "http://schemas.android.com/tools";
  static final Set<String> APP_CHILDREN = Set.of("activity", "activity-alias", "service", "receiver", "provider", "meta-data", "uses-library");
  static final Set<String> TOP_CHILDREN = Set.of("uses-permission", "uses-permission-sdk-23", "permission", "uses-feature");

  /** Appends library manifest entries the app doesn't declare itself (by tag and android:name); no markers beyond tools:node="remove". */
  static void mergeManifests(Path app, List<Path> libs, Path out, String appPkg) throws Exception {
    var dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    org.w3c.dom.Document doc = dbf.newDocumentBuilder().parse(app.toFile());
    org.w3c.dom.Element root = doc.getDocumentElement();
    String appId = root.getAttribute("package");
    org.w3c.dom.Element application = firstChild(root, "application");
    if (application == null) { application = doc.createElement("application"); root.appendChild(application); }
    Set<String> seen = new HashSet<>();
    for (org.w3c.dom.Element parent : List.of(root, application))
      for (org.w3c.dom.Element e : children(parent)) seen.add(e.getTagName() + "|" + qualify(e.getAttributeNS(ANDROID_NS, "name"), appId));
    int added = 0;
    for (Path lib : libs) {
      org.w3c.dom.Element lroot = dbf.newDocumentBuilder().parse(lib.toFile()).getDocumentElement();
      String libPkg = lroot.getAttribute("package");
      List<org.w3c.dom.Element> candidates = new ArrayList<>();
      for (org.w3c.dom.Element e : children(lroot)) if (TOP_CHILDREN.contains(e.getTagName())) candidates.add(e);
      org.w3c.dom.Element lapp = firstChild(lroot, "application");
      if (lapp != null) for (org.w3c.dom.Element e : children(lapp)) if (APP_CHILDREN.contains(e.getTagName())) candidates.add(e);
      for (org.w3c.dom.Element e : candidates) {
        if ("remove".equals(e.getAttributeNS(TOOLS_NS, "node"))) continue;
        String name = qualify(e.getAttributeNS(ANDROID_NS, "name"), libPkg);
        if (!seen.add(e.getTagName() + "|" + name)) {
          // same component from several libraries (e.g. androidx.startup's InitializationProvider):
          // add the <meta-data> children the existing entry lacks, like AGP's tools:node="merge"
          org.w3c.dom.Element existing = null;
          for (org.w3c.dom.Element x : children(TOP_CHILDREN.contains(e.getTagName()) ? root : application))
            if (x.getTagName().equals(e.getTagName()) && qualify(x.getAttributeNS(ANDROID_NS, "name"), appId).equals(name)) existing = x;
          if (existing != null) {
            Set<String> have = new HashSet<>();
            for (org.w3c.dom.Element c : children(existing)) have.add(c.getTagName() + "|" + c.getAttributeNS(ANDROID_NS, "name"));
            for (org.w3c.dom.Element c : children(e))
              if (!"remove".equals(c.getAttributeNS(TOOLS_NS, "node")) && have.add(c.getTagName() + "|" + c.getAttributeNS(ANDROID_NS, "name"))) {
                org.w3c.dom.Element cc = (org.w3c.dom.Element) doc.importNode(c, true);
                stripTools(cc, appId);
                existing.appendChild(cc);
                added++;
              }
          }
          continue;
        }
        org.w3c.dom.Element copy = (org.w3c.dom.Element) doc.importNode(e, true);
        if (APP_CHILDREN.contains(e.getTagName()) && !e.getTagName().equals("meta-data") && !e.getTagName().equals("uses-library"))
          copy.setAttributeNS(ANDROID_NS, "android:name", name);
        stripTools(copy, appId);
        (TOP_CHILDREN.contains(e.getTagName()) ? root : application).appendChild(copy);
        added++;
      }
    }
    stripTools(root, appId);
    dropWhitespace(root);
    var t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");
    Files.createDirectories(out.getParent());
    t.transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(out.toFile()));
    log("manifest: " + added + " entries merged from " + libs.size() + " library manifests");
  }

  static void dropWhitespace(org.w3c.dom.Node n) {
    for (org.w3c.dom.Node c = n.getFirstChild(); c != null; ) {
      org.w3c.dom.Node next = c.getNextSibling();
      if (c.getNodeType() == org.w3c.dom.Node.TEXT_NODE && c.getTextContent().isBlank()) n.removeChild(c);
      else dropWhitespace(c);
      c = next;
    }
  }

  static String qualify(String name, String pkg) {
    return name.startsWith(".") ? pkg + name : (name.isEmpty() || name.contains(".") ? name : pkg + "." + name);
  }

  static void stripTools(org.w3c.dom.Element e, String appId) {
    var attrs = e.getAttributes();
    for (int i = attrs.getLength() - 1; i >= 0; i--) {
      org.w3c.dom.Attr at = (org.w3c.dom.Attr) attrs.item(i);
      if (TOOLS_NS.equals(at.getNamespaceURI()) || (at.getName().equals("xmlns:tools"))) e.removeAttributeNode(at);
      else if (at.getValue().contains("${applicationId}")) at.setValue(at.getValue().replace("${applicationId}", appId));
    }
    for (org.w3c.dom.Element c : children(e)) stripTools(c, appId);
  }

  static org.w3c.dom.Element firstChild(org.w3c.dom.Element e, String tag) {
    for (org.w3c.dom.Element c : children(e)) if (c.getTagName().equals(tag)) return c;
    return null;
  }

  static List<org.w3c.dom.Element> children(org.w3c.dom.Element e) {
    List<org.w3c.dom.Element> l = new ArrayList<>();
    for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof org.w3c.dom.Element) l.add((org.w3c.dom.Element) n);
    return l;
  }

  static void copyAppRes(Path res, Path out, List<String> navNames) throws IOException {
    try (Stream<Path> s = Files.walk(res)) {
      for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        Path rel = res.relativize(f);
        String dir = rel.getName(0).toString();
        if (dir.equals("navigation") || dir.startsWith("navigation-")) {
          dir = "xml" + dir.substring("navigation".length());
          String name = f.getFileName().toString().replaceAll("\\.xml$", "");
          if (Files.exists(res.resolve("xml").resolve(f.getFileName()))) throw new IOException("res/xml and res/navigation both have " + name);
          if (!navNames.contains(name)) navNames.add(name);
        }
        Path target = out.resolve(dir).resolve(rel.subpath(1, rel.getNameCount()));
        Files.createDirectories(target.getParent());
        if (f.toString().endsWith(".xml")) Files.writeString(target, Files.readString(f).replace("\"@navigation/", "\"@xml/"));
        else Files.copy(f, target);
      }
    }
  }

  static void writeR(Path gen, String pkg, List<String> keys, Map<String, String> byKey) throws IOException {
    Map<String, StringBuilder> types = new TreeMap<>();
    for (String k : keys) {
      String[] f = byKey.get(k).split(" ", 4);
      StringBuilder sb = types.computeIfAbsent(f[1], t -> new StringBuilder());
      if (f[0].equals("int[]")) sb.append("    public static final int[] ").append(f[2]).append(" = ").append(f[3]).append(";\n");
      else sb.append("    public static final int ").append(f[2]).append(" = ").append(f[3]).append(";\n");
    }
    StringBuilder src = new StringBuilder("// Generated by build-tools/AarPrep.java from aapt's R.txt. Do not edit.\n");
    src.append("package ").append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
    for (Map.Entry<String, StringBuilder> t : types.entrySet())
      src.append("  public static final class ").append(t.getKey()).append(" {\n    private ").append(t.getKey())
          .append("() {}\n").append(t.getValue()).append("  }\n");
    src.append("}\n");
    Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(out.getParent());
    Files.writeString(out, src);
  }

  static void writeTestConfig(Path testClasses, Path manifest, Path res, Path assets, Path apk, String pkg) throws IOException {
    Path f = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(f.getParent());
    String s = "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
        + "android_merged_resources=" + res.toAbsolutePath() + "\n"
        + "android_merged_assets=" + assets.toAbsolutePath() + "\n"
        + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
        + "android_custom_package=" + pkg + "\n";
    if (!Files.exists(f) || !Files.readString(f).equals(s)) Files.writeString(f, s);
  }

  // --- small utilities ---
  static void unzip(Path zip, Path dest, Map<String, String> services) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        String name = e.getName();
        if (e.isDirectory() || name.equals("META-INF/MANIFEST.MF")) continue;
        Path out = dest.resolve(name).normalize();
        if (!out.startsWith(dest)) throw new IOException("bad entry " + name + " in " + zip);
        byte[] data = in.readAllBytes();
        if (services != null && name.startsWith("META-INF/services/")) {
          String prev = services.getOrDefault(out.toString(), "");
          services.put(out.toString(), prev + new String(data, StandardCharsets.UTF_8).strip() + "\n");
          continue;
        }
        if (services != null && name.endsWith(".kotlin_module") && Files.exists(out) && !Arrays.equals(Files.readAllBytes(out), data))
          log("warning: " + name + " exists twice; the copy from " + zip.getFileName() + " wins");
        Files.createDirectories(out.getParent());
        Files.write(out, data);
      }
    }
  }

  static String manifestPackage(Path m) throws IOException {
    if (!Files.exists(m)) return null;
    Matcher x = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(m));
    return x.find() ? x.group(1) : null;
  }

  static String dirName(Path aar) {
    // ~/.m2/repository/<group path>/<artifact>/<version>/<artifact>-<version>.aar
    Path v = aar.getParent(), art = v == null ? null : v.getParent();
    String base = aar.getFileName().toString().replaceAll("\\.aar$", "");
    return art == null || art.getParent() == null ? base : art.getParent().getFileName() + "__" + base;
  }

  static List<Path> readList(Path f) throws IOException {
    String s = Files.exists(f) ? Files.readString(f).trim() : "";
    List<Path> l = new ArrayList<>();
    for (String x : split(s, File.pathSeparator)) if (x.endsWith(".aar")) l.add(Paths.get(x));
    return l;
  }

  static String stamp(List<Path> m, List<Path> t, Path manifest, Path res, Path assets, String fw) throws Exception {
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    List<Path> files = new ArrayList<>(concat(m, List.of(Paths.get("|")), t));
    files.add(manifest);
    files.add(Paths.get(fw));
    for (Path d : List.of(res, assets)) if (Files.isDirectory(d)) try (Stream<Path> s = Files.walk(d)) { s.sorted().forEach(files::add); }
    for (String v : a.values()) if (Files.isRegularFile(Paths.get(v))) files.add(Paths.get(v)); // e.g. self=AarPrep.java
    for (Path f : files) {
      md.update(f.toString().getBytes(StandardCharsets.UTF_8));
      if (Files.isRegularFile(f)) md.update(Long.toString(Files.getLastModifiedTime(f).toMillis() ^ Files.size(f)).getBytes());
    }
    md.update(a.toString().getBytes(StandardCharsets.UTF_8));
    return HexFormat.of().formatHex(md.digest());
  }

  @SafeVarargs static <T> List<T> concat(List<T>... ls) { List<T> r = new ArrayList<>(); for (List<T> l : ls) r.addAll(l); return r; }
  static boolean hasFiles(Path d) throws IOException { try (Stream<Path> s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); } }
  static List<String> split(String s, String sep) {
    List<String> l = new ArrayList<>();
    for (String x : s.split(Pattern.quote(sep))) if (!x.isBlank()) l.add(x.trim());
    return l;
  }
  static String req(String k) { String v = a.get(k); if (v == null) throw new IllegalArgumentException("missing " + k + "=..."); return v; }
  static void log(String s) { System.out.println("[aar-prep] " + s); }
  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    Files.walkFileTree(d, new SimpleFileVisitor<>() {
      public FileVisitResult visitFile(Path f, BasicFileAttributes at) throws IOException { Files.delete(f); return FileVisitResult.CONTINUE; }
      public FileVisitResult postVisitDirectory(Path x, IOException e) throws IOException { Files.delete(x); return FileVisitResult.CONTINUE; }
    });
  }
}
