// Android resource step of the Maven build (see shared/ANDROID-BUILD.md §2-§5).
// Run by exec-maven-plugin with the JDK single-file launcher:
//   ${java.home}/bin/java tools/AndroidResources.java basedir=... buildDir=... classesDir=... testClassesDir=...
//        package=ai.dorravex.app minSdk=24 targetSdk=34 rClasses=rtxt|extra
// It
//  1. unzips every AAR of target/aar-files into target/aar/<name>/ and extracts classes.jar and libs/*.jar
//     into classesDir (the AARs of target/aar-test-files into testClassesDir);
//  2. copies every res/ dir (the app's src/main/res first, then each AAR's res/, then a generated compat dir)
//     into target/android/res/NN-<name>/, rewriting what aapt v1 (API 29) cannot read;
//  3. runs aapt (command saved in target/android/aapt-command.txt) and writes the R classes into
//     target/generated-sources/r: the app's R from aapt, each library's R either from its own R.txt with the
//     final ids (rClasses=rtxt, the default) or from aapt --extra-packages (rClasses=extra);
//  4. writes target/generated-test-resources/android/com/android/tools/test_config.properties for Robolectric.
// Nothing is done when the input fingerprint is unchanged. Exits non-zero, with aapt's messages, on failure.

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Runs the four build steps from main through run. The static fields hold the parsed options and
 * the data gathered while scanning resources, so run has to set them before any helper reads them,
 * and the scan has to finish before the rewrite and the generated compat dir use what it found.
 */
public class AndroidResources {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String AAPT_NS = "http://schemas.android.com/aapt";
    static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";
    /**
     * Resource folders whose qualifiers include vNN with NN above this are dropped by
     * collectFiles. For example values-v31 is skipped, while values-v29 and values-v21 are copied.
     */
    static final int MAX_SDK_QUALIFIER = 29;
    /**
     * Format given in compat.xml to a styleable android: attribute that the framework lacks and
     * that declares no format, so the generated attr accepts any of these value kinds.
     */
    static final String GENERIC_ATTR_FORMAT = "reference|string|integer|boolean|color|float|dimension|fraction";

    /**
     * An expected error: main prints only its message and exits 1. Any other Throwable is printed
     * with its stack trace and exits 2.
     */
    static class Failure extends Exception { Failure(String m) { super(m); } }

    // ---- arguments and paths
    static Map<String, String> opts = new LinkedHashMap<>();
    /**
     * Set once in run from the options. abs resolves relative paths against base, so base is
     * assigned first.
     */
    static Path base, build, classesDir, testClassesDir, outDir, resOut, rDir, testConfigDir;
    static String pkg, aaptExe, frameworkRes, rMode;
    static int minSdk, targetSdk;
    static boolean verbose;

    // ---- state gathered while scanning
    static Set<String> fwPublic = new HashSet<>();        // "attr/name", "color/name", ... public in framework-res
    /**
     * Macro name mapped to the trimmed body text of its <macro> element, taken from every source
     * file by scan. run then expands macros nested inside these values before rewrite reads them.
     */
    static Map<String, String> macros = new ConcurrentHashMap<>();
    /**
     * Every name declared with @+id/ in any XML file. writeCompat writes each one as an <item
     * type="id"> into compat.xml.
     */
    static Set<String> plusIds = ConcurrentHashMap.newKeySet();
    /**
     * Base names of files in navigation folders. Those folders are copied as xml folders, and
     * appendNavigation later adds R.navigation fields that reuse the xml ids.
     */
    static Set<String> navNames = ConcurrentHashMap.newKeySet();
    /**
     * Filled by rewriteValues for styleable attributes the framework lacks. It keeps the first
     * format seen for each renamed name, and writeCompat turns the entries into <attr>
     * definitions.
     */
    static Map<String, String> localAndroidAttrs = new ConcurrentHashMap<>(); // android_X -> format
    /**
     * Output path string mapped to its source path string. runAapt uses it to point each aapt
     * message at the file it was copied from.
     */
    static Map<String, String> outToSrc = new ConcurrentHashMap<>();
    /**
     * Messages gathered during the resource step. run prints them after the manifest and assets
     * are written.
     */
    static List<String> log = Collections.synchronizedList(new ArrayList<>());

    /**
     * name is the file name without ".aar", and dir is where it is unpacked. Test AARs are only
     * unpacked and have their classes extracted; their res, assets and R.txt are never used.
     */
    record Aar(String name, Path file, Path dir, boolean test) {}
    /**
     * label is the output subfolder under resOut, such as "00-app" or "02-name". The order of the
     * labels is the order of aapt's -S flags.
     */
    record ResSource(String label, Path dir) {}

    /**
     * Times the whole run. Failures exit the JVM, so the closing "done" line is printed only after
     * a full run or an up-to-date return.
     */
    public static void main(String[] args) {
        long t0 = System.nanoTime();
        try {
            run(args);
        } catch (Failure f) {
            System.err.println();
            System.err.println("[android-resources] ERROR: " + f.getMessage());
            System.exit(1);
        } catch (Throwable e) {
            System.err.println("[android-resources] ERROR: " + e);
            e.printStackTrace();
            System.exit(2);
        }
        info(String.format("done in %.1f s", (System.nanoTime() - t0) / 1e9));
    }

    static void info(String s) { System.out.println("[android-resources] " + s); }

    /**
     * An empty value counts as absent, so an argument like "rClasses=" falls back to the default.
     */
    static String opt(String k, String def) { String v = opts.get(k); return v == null || v.isEmpty() ? def : v; }

    /**
     * Each argument is split at its first '=', so a value may itself contain '='. For example
     * "a=b=c" gives key "a" and value "b=c". A repeated key keeps the last value.
     */
    static void run(String[] args) throws Exception {
        for (String a : args) {
            int i = a.indexOf('=');
            if (i < 0) throw new Failure("argument without '=': " + a);
            opts.put(a.substring(0, i), a.substring(i + 1));
        }
        // Computed first because every later abs call resolves against base.
        base = Paths.get(opt("basedir", ".")).toAbsolutePath().normalize();
        build = abs(opt("buildDir", "target"));
        classesDir = abs(opt("classesDir", build.resolve("classes").toString()));
        testClassesDir = abs(opt("testClassesDir", build.resolve("test-classes").toString()));
        outDir = build.resolve("android");
        resOut = outDir.resolve("res");
        rDir = abs(opt("rDir", build.resolve("generated-sources/r").toString()));
        testConfigDir = abs(opt("testConfigDir", build.resolve("generated-test-resources/android").toString()));
        // Passing null as the default makes a missing or empty package argument fail here.
        pkg = opt("package", null);
        if (pkg == null) throw new Failure("package=... is required");
        minSdk = Integer.parseInt(opt("minSdk", "24"));
        targetSdk = Integer.parseInt(opt("targetSdk", "34"));
        rMode = opt("rClasses", "rtxt");
        if (!rMode.equals("rtxt") && !rMode.equals("extra")) throw new Failure("rClasses must be rtxt or extra, not " + rMode);
        aaptExe = opt("aapt", "aapt");
        frameworkRes = opt("frameworkRes", "/usr/share/android-framework-res/framework-res.apk");
        verbose = Boolean.parseBoolean(opt("verbose", "false"));
        Path manifest = abs(opt("manifest", "src/main/AndroidManifest.xml"));
        Path appRes = abs(opt("resDir", "src/main/res"));
        Path appAssets = abs(opt("assetsDir", "src/main/assets"));
        Path aarFiles = abs(opt("aarDir", build.resolve("aar-files").toString()));
        Path aarTestFiles = abs(opt("aarTestDir", build.resolve("aar-test-files").toString()));
        Path tool = abs(opt("tool", "tools/AndroidResources.java"));

        // Checked before any work, because both loadFramework and aapt's -I flag need this file.
        if (!Files.isRegularFile(Paths.get(frameworkRes)))
            throw new Failure(frameworkRes + " is missing: apt-get install -y aapt android-framework-res");

        List<Path> aarList = listAars(aarFiles), aarTestList = listAars(aarTestFiles);

        // ---- fingerprint
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // Hashes the version tag, all options, the tool's own source, AAR names and sizes, the
        // app's res and assets trees, the manifest and framework-res. Changing any one of them
        // forces a full run.
        feed(md, "v3 " + opts.toString());
        if (Files.exists(tool)) md.update(Files.readAllBytes(tool));
        for (Path p : aarList) feed(md, p.getFileName() + " " + Files.size(p));      // copied anew each build:
        for (Path p : aarTestList) feed(md, "test " + p.getFileName() + " " + Files.size(p)); // name+size
        feedTree(md, appRes);
        feedTree(md, appAssets);
        if (Files.exists(manifest)) feedFile(md, manifest);
        feedFile(md, Paths.get(frameworkRes));
        String fp = hex(md.digest());
        Path fpFile = outDir.resolve("fingerprint.txt");
        Path apk = outDir.resolve("resources.ap_");
        Path testConfig = testConfigDir.resolve("com/android/tools/test_config.properties");
        Path classesMarker = classesDir.resolve("META-INF/android-aar-classes.txt");
        Path testClassesMarker = testClassesDir.resolve("META-INF/android-aar-classes.txt");
        // The run is skipped only when the stored fingerprint matches and every output still
        // exists. Deleting any one of them, for example the R dir, forces a full rebuild.
        if (Files.exists(fpFile) && Files.readString(fpFile).trim().equals(fp) && Files.exists(apk)
                && Files.exists(testConfig) && Files.exists(classesMarker) && Files.exists(testClassesMarker)
                && Files.isDirectory(rDir)) {
            info("resources up to date (fingerprint unchanged), nothing to do");
            return;
        }
        // Removed before the work starts and rewritten only as the last step. A run that fails
        // midway therefore leaves no fingerprint, and the next run does everything again.
        Files.deleteIfExists(fpFile);

        // ---- 1. AARs
        long t = System.nanoTime();
        List<Aar> aars = new ArrayList<>();
        // Main AARs unpack under target/aar/<name> and test AARs under target/aar-test/<name>, so
        // an AAR with the same file name in both lists does not collide.
        for (Path p : aarList) aars.add(new Aar(stripAar(p), p, build.resolve("aar").resolve(stripAar(p)), false));
        for (Path p : aarTestList) aars.add(new Aar(stripAar(p), p, build.resolve("aar-test").resolve(stripAar(p)), true));
        // Each AAR has its own directory, so the unzips can run in parallel.
        parallel(aars, a -> unzip(a.file, a.dir));
        // Main and test AARs go to different class dirs, and each has its own marker listing what
        // was extracted.
        extractClasses(aars.stream().filter(a -> !a.test).toList(), classesDir, classesMarker);
        extractClasses(aars.stream().filter(a -> a.test).toList(), testClassesDir, testClassesMarker);
        info(String.format("%d AARs unpacked (%d test), classes extracted (%.1f s)", aars.size(),
                aarTestList.size(), secs(t)));

        // ---- 2. resources
        t = System.nanoTime();
        loadFramework();
        List<ResSource> sources = new ArrayList<>();
        // The app's res comes first as 00. AAR res dirs that contain files are numbered from 01 in
        // sorted AAR order, and the compat dir takes the next free number. With the app and two
        // such AARs the labels are 00-app, 01-a, 02-b and 03-compat.
        if (Files.isDirectory(appRes)) sources.add(new ResSource("00-app", appRes));
        int n = 1;
        for (Aar a : aars) {
            if (a.test) continue;
            Path r = a.dir.resolve("res");
            if (Files.isDirectory(r) && hasFiles(r)) sources.add(new ResSource(String.format("%02d-%s", n++, a.name), r));
        }
        String compatLabel = String.format("%02d-compat", n);
        // Wiped so that files from a removed AAR or a deleted resource do not stay in the copy.
        deleteTree(resOut);
        Files.createDirectories(resOut);
        List<Path[]> files = new ArrayList<>();   // [source file, output file]
        for (ResSource s : sources) collectFiles(s, files);
        // scan has to see every file before any rewrite starts, because rewrite expands macros
        // defined in other files.
        parallel(files, f -> scan(f[0]));
        // macro values may themselves use macros
        for (int i = 0; i < 5; i++) for (var e : macros.entrySet()) e.setValue(replaceMacros(e.getValue()));
        // Runs after the macro values have been expanded over five passes. rewrite also fills
        // localAndroidAttrs, which writeCompat reads next.
        parallel(files, f -> rewrite(f[0], f[1]));
        // Must follow rewrite, because compat.xml lists the attributes rewriteValues renamed and
        // the ids scan collected.
        writeCompat(resOut.resolve(compatLabel));
        Path manifestOut = outDir.resolve("AndroidManifest.xml");
        // Returns the manifest's package after any default was filled in. The aapt command
        // compares it with pkg.
        String manifestPkg = writeManifest(manifest, manifestOut);
        Path assetsOut = mergeAssets(appAssets, aars);
        for (String l : log) info(l);
        // The extra dir counted here is the generated compat dir.
        info(String.format("%d res dirs, %d files rewritten into %s (%.1f s)", sources.size() + 1, files.size(),
                base.relativize(resOut), secs(t)));

        // ---- 3. aapt
        t = System.nanoTime();
        // Sorted by package, so --extra-packages and the library R files come out in a stable
        // order. Several AARs that share a package are grouped into one entry. AARs with no or an
        // empty R.txt, no manifest package, or the app's own package are left out.
        Map<String, List<Aar>> libPackages = new TreeMap<>();
        for (Aar a : aars) {
            if (a.test) continue;
            Path rtxt = a.dir.resolve("R.txt");
            if (!Files.exists(rtxt) || Files.size(rtxt) == 0) continue;
            String p = aarPackage(a);
            if (p == null || p.equals(pkg)) continue;
            libPackages.computeIfAbsent(p, k -> new ArrayList<>()).add(a);
        }
        deleteTree(rDir);
        Files.createDirectories(rDir);
        // The res dirs are added in label order: the app, then the AARs, then compat.
        List<String> cmd = new ArrayList<>(List.of(aaptExe, "package", "-f", "-m", "--auto-add-overlay",
                "-I", frameworkRes, "-M", manifestOut.toString(),
                "--min-sdk-version", String.valueOf(minSdk), "--target-sdk-version", String.valueOf(targetSdk)));
        for (ResSource s : sources) { cmd.add("-S"); cmd.add(resOut.resolve(s.label).toString()); }
        cmd.add("-S"); cmd.add(resOut.resolve(compatLabel).toString());
        if (assetsOut != null) { cmd.add("-A"); cmd.add(assetsOut.toString()); }
        // -J receives the generated R.java sources. --output-text-symbols writes the R.txt that is
        // read back below. -F is the resource package that Robolectric's config points to.
        cmd.addAll(List.of("-J", rDir.toString(), "--output-text-symbols", outDir.toString(), "-F", apk.toString()));
        // Needed when the manifest declares another package, so the app's R class is still
        // generated in pkg.
        if (!pkg.equals(manifestPkg)) { cmd.add("--custom-package"); cmd.add(pkg); }
        if (rMode.equals("extra") && !libPackages.isEmpty()) {
            cmd.add("--extra-packages"); cmd.add(String.join(":", libPackages.keySet()));
        }
        // Kept so the exact command can be rerun by hand. runAapt's failure message points to this
        // file.
        Files.writeString(outDir.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        // A failed aapt run then leaves no package behind, so the up-to-date check cannot pass on
        // stale output.
        Files.deleteIfExists(apk);
        runAapt(cmd);
        info(String.format("aapt ok (%.1f s)", secs(t)));

        // ---- R classes
        t = System.nanoTime();
        // aapt's R.txt holds the final ids of every resource in the merged table, the libraries'
        // included.
        RTable table = RTable.read(outDir.resolve("R.txt"));
        int libCount = 0;
        // In rtxt mode one R.java is written per library package, from that library's own symbol
        // names. In extra mode aapt has already written them, so they are only counted.
        if (rMode.equals("rtxt")) {
            for (var e : libPackages.entrySet()) {
                writeLibraryR(e.getKey(), e.getValue(), table);
                libCount++;
            }
        } else libCount = libPackages.size();
        // Runs after all R files exist, because it patches every R.java under rDir.
        if (!navNames.isEmpty()) appendNavigation(table);
        info(String.format("R classes: %s + %d libraries (%s mode) in %s (%.1f s)", pkg, libCount, rMode,
                base.relativize(rDir), secs(t)));

        // ---- 4. Robolectric config
        Files.createDirectories(testConfig.getParent());
        Properties props = new Properties();
        // Each path goes through esc, which doubles backslashes because the properties format
        // reads a backslash as an escape. For example C:\out becomes C:\\out.
        String cfg = "# written by tools/AndroidResources.java\n"
                + "android_merged_manifest=" + esc(manifestOut.toString()) + "\n"
                + "android_resource_apk=" + esc(apk.toString()) + "\n"
                + "android_custom_package=" + esc(pkg) + "\n";
        Files.writeString(testConfig, cfg);
        // Written last, so only a run that reached this point counts as up to date next time.
        Files.writeString(fpFile, fp + "\n");
    }

    // =====================================================================================================
    // helpers: files
    static Path abs(String p) { Path x = Paths.get(p); return (x.isAbsolute() ? x : base.resolve(x)).normalize(); }
    static double secs(long t) { return (System.nanoTime() - t) / 1e9; }
    /**
     * Drops the last four characters. listAars only returns names ending in ".aar", so
     * "core-1.0.aar" becomes "core-1.0".
     */
    static String stripAar(Path p) { String s = p.getFileName().toString(); return s.substring(0, s.length() - 4); }
    static String esc(String s) { return s.replace("\\", "\\\\"); }

    /**
     * A missing directory yields no AARs. Sorting keeps the unpack order, and with it the res
     * labels, stable from run to run.
     */
    static List<Path> listAars(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (var s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
    }

    /**
     * Used to skip AAR res dirs that hold no files, so they get no label and no -S flag.
     */
    static boolean hasFiles(Path dir) throws IOException {
        try (var s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    /**
     * The zero byte after each string keeps neighbouring fields apart, so "ab" followed by "c"
     * hashes differently from "a" followed by "bc".
     */
    static void feed(MessageDigest md, String s) { md.update(s.getBytes(StandardCharsets.UTF_8)); md.update((byte) 0); }

    /**
     * Hashes the path, size and modification time rather than the contents, so touching a file is
     * enough to change the fingerprint.
     */
    static void feedFile(MessageDigest md, Path p) throws IOException {
        BasicFileAttributes a = Files.readAttributes(p, BasicFileAttributes.class);
        feed(md, p + " " + a.size() + " " + a.lastModifiedTime().toMillis());
    }

    /**
     * A missing directory is hashed as "absent <dir>", so creating it later changes the
     * fingerprint. The files are sorted so the walk order does not matter.
     */
    static void feedTree(MessageDigest md, Path dir) throws IOException {
        if (!Files.isDirectory(dir)) { feed(md, "absent " + dir); return; }
        try (var s = Files.walk(dir)) {
            for (Path p : s.filter(Files::isRegularFile).sorted().toList()) feedFile(md, p);
        }
    }

    /**
     * Two lowercase hex digits per byte, so a SHA-256 digest becomes 64 characters.
     */
    static String hex(byte[] b) { StringBuilder sb = new StringBuilder(); for (byte x : b) sb.append(String.format("%02x", x)); return sb.toString(); }

    /**
     * Reverse path order visits each directory's contents before the directory itself, so every
     * directory is empty when it is deleted.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var s = Files.walk(p)) {
            for (Path x : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(x);
        }
    }

    interface IOConsumer<T> { void accept(T t) throws Exception; }

    /**
     * Every item runs even if some fail, and all errors are collected. Afterwards the first error
     * collected is rethrown. Failure and other Exceptions keep their type; Errors are wrapped in a
     * RuntimeException.
     */
    static <T> void parallel(Collection<T> items, IOConsumer<T> f) throws Exception {
        List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
        items.parallelStream().forEach(x -> {
            try { f.accept(x); } catch (Throwable e) { errors.add(e); }
        });
        if (!errors.isEmpty()) {
            Throwable e = errors.get(0);
            if (e instanceof Failure ff) throw ff;
            if (e instanceof Exception ee) throw ee;
            throw new RuntimeException(e);
        }
    }

    /**
     * The target is wiped first, so files from an older copy of the AAR do not remain. Entries
     * whose normalized path would leave dir are skipped.
     */
    static void unzip(Path zip, Path dir) throws IOException {
        deleteTree(dir);
        Files.createDirectories(dir);
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Extracts classes.jar and libs/*.jar of the AARs into dir; removes what an earlier run extracted. */
    static void extractClasses(List<Aar> aars, Path dir, Path marker) throws IOException {
        // The marker lists every entry written last time, and those files are deleted first.
        // Classes of an AAR that has since been removed therefore do not stay in the class dir.
        Files.createDirectories(dir);
        if (Files.exists(marker)) {
            for (String l : Files.readAllLines(marker)) {
                if (l.isBlank()) continue;
                Path p = dir.resolve(l).normalize();
                if (p.startsWith(dir)) Files.deleteIfExists(p);
            }
        }
        Set<String> written = new TreeSet<>();
        for (Aar a : aars) {
            List<Path> jars = new ArrayList<>();
            if (Files.exists(a.dir.resolve("classes.jar"))) jars.add(a.dir.resolve("classes.jar"));
            Path libs = a.dir.resolve("libs");
            if (Files.isDirectory(libs)) try (var s = Files.list(libs)) {
                s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
            // Jars are processed in AAR order, with classes.jar before the sorted libs jars. A
            // later jar overwrites an entry of the same name. Directories, module-info, the jar
            // manifest and signature files are not copied.
            for (Path jar : jars) {
                try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
                    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                        String name = e.getName();
                        if (e.isDirectory() || name.endsWith("module-info.class") || name.equals("META-INF/MANIFEST.MF")
                                || name.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
                        Path out = dir.resolve(name).normalize();
                        if (!out.startsWith(dir)) continue;
                        Files.createDirectories(out.getParent());
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                        written.add(name);
                    }
                }
            }
        }
        Files.createDirectories(marker.getParent());
        // Rewritten with the sorted, de-duplicated entry names, ready for the next run's cleanup.
        Files.write(marker, written);
    }

    /**
     * Reads the package attribute of the <manifest> start tag with a regex. DOTALL lets the tag
     * span several lines. Returns null when there is no manifest or no package attribute.
     */
    static String aarPackage(Aar a) throws IOException {
        Path m = a.dir.resolve("AndroidManifest.xml");
        if (!Files.exists(m)) return null;
        Matcher x = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL).matcher(Files.readString(m));
        return x.find() ? x.group(1) : null;
    }

    // =====================================================================================================
    // framework resources
    static void loadFramework() throws Exception {
        // Dumps framework-res with aapt and keeps the "type/name" of each spec line whose flags
        // include 0x40000000. For example "spec resource 0x01010000 android:attr/theme:
        // flags=0x40000000" adds "attr/theme".
        Process p = new ProcessBuilder(aaptExe, "dump", "resources", frameworkRes).redirectErrorStream(true).start();
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z\\-]+)/([^:\\s]+): flags=0x([0-9a-f]+)");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String l; (l = r.readLine()) != null; ) {
                if (!l.contains("spec resource")) continue;
                Matcher m = spec.matcher(l);
                if (m.find() && (Long.parseLong(m.group(3), 16) & 0x40000000L) != 0) fwPublic.add(m.group(1) + "/" + m.group(2));
            }
        }
        // Also fails when nothing matched, so an unreadable dump stops the build instead of making
        // every android: reference look unknown.
        if (p.waitFor() != 0 || fwPublic.isEmpty())
            throw new Failure("could not read " + frameworkRes + " with '" + aaptExe + " dump resources'");
    }

    static boolean fwAttr(String name) { return fwPublic.contains("attr/" + name); }

    static final Pattern ANDROID_REF = Pattern.compile("^\\s*[@?](?:\\*)?android:(?:([a-z\\-]+)/)?([A-Za-z0-9_.]+)\\s*$");

    /** true when the value references a framework resource that API 29 does not have (public). */
    static boolean unknownAndroidRef(String v) {
        // A value that is anything other than a single android: reference returns false. A missing
        // type means attr, and @+android:id/... declares an id, so it is never counted as unknown.
        if (v == null || !v.contains("android:")) return false;
        Matcher m = ANDROID_REF.matcher(v);
        if (!m.matches()) return false;
        String type = m.group(1) == null ? "attr" : m.group(1);
        if (type.equals("id") && v.trim().startsWith("@+")) return false;
        return !fwPublic.contains(type + "/" + m.group(2));
    }

    // =====================================================================================================
    // resource copy + rewrite
    static final Pattern SDK_QUALIFIER = Pattern.compile("^v(\\d+)$");

    /**
     * Builds [source, output] pairs in sorted folder and file order and records each
     * output-to-source mapping. Folders with an SDK qualifier above the limit are skipped.
     * Navigation folders are renamed, so navigation-land becomes xml-land. Hidden files are
     * ignored.
     */
    static void collectFiles(ResSource s, List<Path[]> out) throws IOException {
        Path target = resOut.resolve(s.label);
        try (var dirs = Files.list(s.dir)) {
            for (Path d : dirs.sorted().toList()) {
                if (!Files.isDirectory(d)) continue;
                String folder = d.getFileName().toString();
                String[] parts = folder.split("-");
                boolean skip = false;
                // Starts at 1 because the first part is the resource type. values-v31 is skipped,
                // while values-w600dp-v24 is kept.
                for (int i = 1; i < parts.length; i++) {
                    Matcher m = SDK_QUALIFIER.matcher(parts[i]);
                    if (m.matches() && Integer.parseInt(m.group(1)) > MAX_SDK_QUALIFIER) skip = true;
                }
                if (skip) {
                    // A skip is always reported for the app's own res, but for library res only
                    // when verbose is set.
                    if (s.label.endsWith("-app") || verbose) log.add("skipped " + s.label + "/" + folder + " (qualifier above v" + MAX_SDK_QUALIFIER + ")");
                    continue;
                }
                String outFolder = folder;
                if (parts[0].equals("navigation")) outFolder = "xml" + folder.substring("navigation".length());
                try (var fs = Files.list(d)) {
                    for (Path f : fs.sorted().toList()) {
                        if (!Files.isRegularFile(f)) continue;
                        String fn = f.getFileName().toString();
                        if (fn.startsWith(".")) continue;
                        // Strips everything from the first dot, so both main.xml and main.nav.xml
                        // record "main".
                        if (parts[0].equals("navigation")) navNames.add(fn.replaceFirst("\\..*$", ""));
                        Path o = target.resolve(outFolder).resolve(fn);
                        out.add(new Path[]{f, o});
                        outToSrc.put(o.toString(), f.toString());
                    }
                }
            }
        }
    }

    /**
     * The body is captured lazily, up to the first </macro>. A <macro> tag with attributes other
     * than name is not matched.
     */
    static final Pattern MACRO_DEF = Pattern.compile("<macro\\s+name\\s*=\\s*\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    static final Pattern PLUS_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

    /**
     * Only XML is read. The contains checks avoid running the regexes on files that hold neither
     * macros nor @+id/.
     */
    static void scan(Path f) throws IOException {
        if (!f.toString().endsWith(".xml")) return;
        String text = Files.readString(f, StandardCharsets.UTF_8);
        if (text.contains("<macro")) {
            Matcher m = MACRO_DEF.matcher(text);
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        if (text.contains("@+id/")) {
            Matcher m = PLUS_ID.matcher(text);
            while (m.find()) plusIds.add(m.group(1));
        }
    }

    static String replaceMacros(String s) {
        if (s == null || !s.contains("@macro/")) return s;
        Matcher m = MACRO_REF.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String v = macros.get(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(v != null ? v : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Requires whitespace before android:, so xmlns:android declarations do not match.
     */
    static final Pattern ANDROID_ATTR_USE = Pattern.compile("\\sandroid:([A-Za-z0-9_]+)\\s*=");
    static final Pattern ANDROID_REF_USE = Pattern.compile("[@?]\\*?android:(?:([a-z\\-]+)/)?([A-Za-z0-9_.]+)");
    static final Pattern ITEM_ANDROID = Pattern.compile("name\\s*=\\s*\"android:([A-Za-z0-9_]+)\"");

    /** Cheap test whether the file needs the DOM rewrite at all. */
    static boolean needsRewrite(String text, boolean values) {
        if (text.contains("@macro/") || text.contains("<macro") || text.contains("aapt:attr")
                || text.contains("@navigation/") || text.contains(AAPT_NS)) return true;
        if (values && (text.contains("<id ") || text.contains("<id\n") || text.contains("<id\t")
                || text.contains("declare-styleable") || text.contains("<dimen"))) return true;
        Matcher m = ANDROID_ATTR_USE.matcher(text);
        while (m.find()) if (!fwAttr(m.group(1))) return true;
        m = ITEM_ANDROID.matcher(text);
        while (m.find()) if (!fwAttr(m.group(1))) return true;
        m = ANDROID_REF_USE.matcher(text);
        while (m.find()) {
            String type = m.group(1) == null ? "attr" : m.group(1);
            if (!fwPublic.contains(type + "/" + m.group(2))) return true;
        }
        return false;
    }

    /**
     * Namespace awareness is required, because the rewrite compares namespace URIs and local
     * names.
     */
    static DocumentBuilder newBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setExpandEntityReferences(true);
        // The try ignores parsers that do not support this feature.
        try { f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", false); } catch (Exception ignored) {}
        return f.newDocumentBuilder();
    }

    /**
     * One builder and one transformer per thread, because rewrite runs on the parallel stream and
     * these JAXP objects are not meant to be shared between threads.
     */
    static final ThreadLocal<DocumentBuilder> BUILDER = ThreadLocal.withInitial(() -> {
        try { return newBuilder(); } catch (Exception e) { throw new RuntimeException(e); }
    });
    static final ThreadLocal<Transformer> TRANSFORMER = ThreadLocal.withInitial(() -> {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            // No indentation, so the rewritten file keeps its original layout.
            t.setOutputProperty(OutputKeys.INDENT, "no");
            return t;
        } catch (Exception e) { throw new RuntimeException(e); }
    });

    /**
     * The resource type comes from the output folder, so files from navigation folders are treated
     * as type "xml". baseName and a per-file counter name any inline resources that are extracted.
     */
    static void rewrite(Path src, Path out) throws Exception {
        Files.createDirectories(out.getParent());
        String fn = src.getFileName().toString();
        if (!fn.endsWith(".xml")) {
            Files.copy(src, out, StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        String folder = out.getParent().getFileName().toString();
        String type = folder.split("-")[0];
        boolean values = type.equals("values");
        String text = Files.readString(src, StandardCharsets.UTF_8);
        if (!needsRewrite(text, values)) {
            Files.copy(src, out, StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        Document doc;
        try {
            doc = BUILDER.get().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new Failure("cannot parse " + src + ": " + e.getMessage());
        }
        // Resets the thread's builder after each parse, before it is used again.
        BUILDER.get().reset();
        String baseName = fn.substring(0, fn.length() - 4);
        int[] counter = {0};
        rewriteDoc(doc, values, type, baseName, out.getParent(), counter);
        writeDoc(doc, out);
    }

    static void writeDoc(Document doc, Path out) throws Exception {
        try (OutputStream os = new BufferedOutputStream(Files.newOutputStream(out))) {
            TRANSFORMER.get().transform(new DOMSource(doc), new StreamResult(os));
        }
    }

    /**
     * Returns a snapshot list rather than the live DOM, so callers can remove or replace the
     * elements they iterate over.
     */
    static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element x) l.add(x);
        return l;
    }

    static void rewriteDoc(Document doc, boolean values, String resType, String baseName, Path folder, int[] counter) throws Exception {
        Element root = doc.getDocumentElement();
        if (values && root.getTagName().equals("resources")) rewriteValues(doc, root);
        rewriteElement(doc, root, values, resType, baseName, folder, counter);
    }

    /**
     * Transforms the direct children of <resources> in place: <macro> is removed; <id> becomes
     * <item type="id"> and keeps its children; a percentage <dimen> becomes a fraction item;
     * declare-styleable and style entries are adjusted for the framework's public names.
     */
    static void rewriteValues(Document doc, Element root) {
        for (Element e : children(root)) {
            String tag = e.getTagName();
            switch (tag) {
                case "macro" -> root.removeChild(e);
                case "id" -> {
                    Element item = doc.createElement("item");
                    item.setAttribute("type", "id");
                    item.setAttribute("name", e.getAttribute("name"));
                    while (e.getFirstChild() != null) item.appendChild(e.getFirstChild());
                    root.replaceChild(item, e);
                }
                case "dimen" -> {
                    String v = e.getTextContent().trim();
                    v = replaceMacros(v);
                    // For example <dimen name="w">50%</dimen> becomes <item type="dimen" name="w"
                    // format="fraction">50%</item>. The value is checked after macro expansion.
                    if (v.endsWith("%") || v.endsWith("%p")) {
                        Element item = doc.createElement("item");
                        item.setAttribute("type", "dimen");
                        item.setAttribute("name", e.getAttribute("name"));
                        item.setAttribute("format", "fraction");
                        item.setTextContent(v);
                        root.replaceChild(item, e);
                    }
                }
                case "declare-styleable" -> {
                    for (Element a : children(e)) {
                        if (!a.getTagName().equals("attr")) continue;
                        String name = a.getAttribute("name");
                        if (!name.startsWith("android:")) continue;
                        // Eight is the length of "android:".
                        String local = name.substring(8);
                        // A public framework attribute is only referenced, so its format and
                        // children are dropped. Any other becomes a local android_X attribute
                        // whose definition goes into compat.xml: the given format, float for
                        // lStar, or the generic format.
                        if (fwAttr(local)) {
                            a.removeAttribute("format");
                            for (Node c; (c = a.getFirstChild()) != null; ) a.removeChild(c);
                        } else {
                            String fmt = a.getAttribute("format");
                            if (fmt.isEmpty()) fmt = local.equals("lStar") ? "float" : GENERIC_ATTR_FORMAT;
                            localAndroidAttrs.putIfAbsent("android_" + local, fmt);
                            a.setAttribute("name", "android_" + local);
                            a.removeAttribute("format");
                            for (Node c; (c = a.getFirstChild()) != null; ) a.removeChild(c);
                        }
                    }
                }
                case "style" -> {
                    // A parent that is an unknown framework style is removed. Style items are
                    // dropped when they set a non-public android: attribute or when their
                    // macro-expanded value is an unknown android: reference.
                    if (unknownAndroidRef(e.getAttribute("parent"))) e.removeAttribute("parent");
                    for (Element it : children(e)) {
                        if (!it.getTagName().equals("item")) continue;
                        String name = it.getAttribute("name");
                        if (name.startsWith("android:") && !fwAttr(name.substring(8))) { e.removeChild(it); continue; }
                        if (unknownAndroidRef(replaceMacros(it.getTextContent()))) e.removeChild(it);
                    }
                }
                default -> {}
            }
        }
    }

    /**
     * Rewrites the attributes, then the element children recursively, then this element's own
     * text. Inline aapt:attr children are pulled out into separate files.
     */
    static void rewriteElement(Document doc, Element e, boolean values, String resType, String baseName, Path folder,
                               int[] counter) throws Exception {
        // attributes
        NamedNodeMap attrs = e.getAttributes();
        // The attributes are collected and removed after the loop, because removing them while
        // indexing the NamedNodeMap would shift the later items.
        List<Attr> remove = new ArrayList<>();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            if (XMLNS_NS.equals(a.getNamespaceURI())) continue;
            // Namespace declarations are kept as they are. android: attributes that framework-res
            // does not make public are dropped.
            if (ANDROID_NS.equals(a.getNamespaceURI()) && !fwAttr(a.getLocalName())) { remove.add(a); continue; }
            String v = a.getValue();
            String nv = replaceMacros(v);
            if (nv.contains("@navigation/")) nv = nv.replace("@navigation/", "@xml/");
            // Only in non-values files. In values files unknown references are handled per style
            // item by rewriteValues.
            if (!values && unknownAndroidRef(nv)) { remove.add(a); continue; }
            if (!nv.equals(v)) a.setValue(nv);
        }
        for (Attr a : remove) e.removeAttributeNode(a);
        // inline <aapt:attr>
        for (Element c : children(e)) {
            if (AAPT_NS.equals(c.getNamespaceURI()) && "attr".equals(c.getLocalName())) {
                extractInline(doc, e, c, resType, baseName, folder, counter, values);
            } else {
                rewriteElement(doc, c, values, resType, baseName, folder, counter);
            }
        }
        // text
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE) {
                String v = c.getNodeValue();
                String nv = replaceMacros(v);
                if (nv.contains("@navigation/")) nv = nv.replace("@navigation/", "@xml/");
                if (!nv.equals(v)) c.setNodeValue(nv);
            }
        }
    }

    static void extractInline(Document doc, Element parent, Element aaptAttr, String resType, String baseName, Path folder,
                              int[] counter, boolean values) throws Exception {
        String attrName = aaptAttr.getAttribute("name");
        Element inner = children(aaptAttr).stream().findFirst().orElse(null);
        parent.removeChild(aaptAttr);
        if (inner == null) return;
        // The counter array is shared through the recursion, so nested inline attributes in one
        // file get ic_star__1, ic_star__2 and so on.
        String newName = baseName + "__" + counter[0]++;
        Document nd = BUILDER.get().newDocument();
        Element nr = (Element) nd.importNode(inner, true);
        nd.appendChild(nr);
        // carry the namespace declarations of the original document
        for (Node p = parent; p instanceof Element pe; p = pe.getParentNode()) {
            // Walks from the parent up to the root. The hasAttributeNS check keeps the nearest
            // declaration of each prefix, and android is always declared.
            NamedNodeMap as = pe.getAttributes();
            for (int i = 0; i < as.getLength(); i++) {
                Attr a = (Attr) as.item(i);
                if (XMLNS_NS.equals(a.getNamespaceURI()) && !nr.hasAttributeNS(XMLNS_NS, a.getLocalName()))
                    nr.setAttributeNS(XMLNS_NS, a.getName(), a.getValue());
            }
        }
        if (!nr.hasAttributeNS(XMLNS_NS, "android")) nr.setAttributeNS(XMLNS_NS, "xmlns:android", ANDROID_NS);
        // The extracted content is rewritten as well, so its own macros and nested aapt:attr are
        // handled before it is written.
        rewriteElement(nd, nr, values, resType, baseName, folder, counter);
        writeDoc(nd, folder.resolve(newName + ".xml"));
        String ref = "@" + resType + "/" + newName;
        // An unprefixed name is set as a plain attribute. A prefixed one uses the namespace in
        // scope at the parent, and android falls back to the Android namespace.
        int colon = attrName.indexOf(':');
        if (colon < 0) parent.setAttribute(attrName, ref);
        else {
            String prefix = attrName.substring(0, colon);
            String ns = parent.lookupNamespaceURI(prefix);
            if (ns == null && prefix.equals("android")) ns = ANDROID_NS;
            parent.setAttributeNS(ns, attrName, ref);
        }
    }

    /**
     * Writes a single values/compat.xml. The entries are sorted, so the file is the same on every
     * run whatever order the parallel rewrite filled them in.
     */
    static void writeCompat(Path dir) throws IOException {
        Path values = dir.resolve("values");
        Files.createDirectories(values);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated by tools/AndroidResources.java -->\n<resources>\n");
        for (var e : new TreeMap<>(localAndroidAttrs).entrySet())
            sb.append("    <attr name=\"").append(e.getKey()).append("\" format=\"").append(e.getValue()).append("\"/>\n");
        for (String id : new TreeSet<>(plusIds)) sb.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        sb.append("</resources>\n");
        Files.writeString(values.resolve("compat.xml"), sb.toString());
    }

    /** Copies the manifest with package= and uses-sdk added when missing; returns the manifest's package. */
    static String writeManifest(Path src, Path out) throws Exception {
        // A missing manifest is replaced by a minimal one with a logged warning. ${applicationId}
        // is replaced by pkg. An empty package attribute is set to pkg, and <uses-sdk> is inserted
        // as the first child when absent.
        Files.createDirectories(out.getParent());
        String text;
        if (Files.exists(src)) text = Files.readString(src, StandardCharsets.UTF_8);
        else {
            log.add("WARNING: " + base.relativize(src) + " does not exist; using an empty manifest");
            text = "<manifest xmlns:android=\"" + ANDROID_NS + "\"><application/></manifest>";
        }
        text = text.replace("${applicationId}", pkg);
        Document doc = BUILDER.get().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        BUILDER.get().reset();
        Element root = doc.getDocumentElement();
        if (root.getAttribute("package").isEmpty()) root.setAttribute("package", pkg);
        boolean hasSdk = children(root).stream().anyMatch(c -> c.getTagName().equals("uses-sdk"));
        if (!hasSdk) {
            Element sdk = doc.createElement("uses-sdk");
            sdk.setAttributeNS(ANDROID_NS, "android:minSdkVersion", String.valueOf(minSdk));
            sdk.setAttributeNS(ANDROID_NS, "android:targetSdkVersion", String.valueOf(targetSdk));
            root.insertBefore(sdk, root.getFirstChild());
        }
        // The manifest also goes through the attribute rewrite, so macros are expanded and
        // non-public android: attributes are removed.
        rewriteElement(doc, root, false, "xml", "AndroidManifest", out.getParent(), new int[]{0});
        writeDoc(doc, out);
        return root.getAttribute("package");
    }

    /** The app's assets plus each AAR's assets (the app's win), or null when there are none. */
    static Path mergeAssets(Path appAssets, List<Aar> aars) throws IOException {
        // Wiped first. The app's assets come first, then each main AAR's assets in order. An
        // existing output file is never overwritten, so the earliest source wins for any given
        // path.
        Path out = outDir.resolve("assets");
        deleteTree(out);
        List<Path> dirs = new ArrayList<>();
        if (Files.isDirectory(appAssets)) dirs.add(appAssets);
        for (Aar a : aars) if (!a.test && Files.isDirectory(a.dir.resolve("assets"))) dirs.add(a.dir.resolve("assets"));
        boolean any = false;
        for (Path d : dirs) {
            try (var s = Files.walk(d)) {
                for (Path f : s.filter(Files::isRegularFile).toList()) {
                    Path o = out.resolve(d.relativize(f).toString());
                    if (Files.exists(o)) continue;
                    Files.createDirectories(o.getParent());
                    Files.copy(f, o);
                    any = true;
                }
            }
        }
        // Returns null when no file was copied, so run leaves out the -A flag.
        return any ? out : null;
    }

    // =====================================================================================================
    // aapt
    static void runAapt(List<String> cmd) throws Exception {
        Process p;
        try {
            p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new Failure("cannot run " + cmd.get(0) + " (" + e.getMessage() + "): apt-get install -y aapt android-framework-res");
        }
        List<String> lines = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String l; (l = r.readLine()) != null; ) lines.add(l);
        }
        int rc = p.waitFor();
        // Takes each path under resOut up to the first colon or whitespace. From
        // ".../res/01-x/values/values.xml:12: error" it takes the file path, and the line then
        // gets that file's source appended.
        Pattern path = Pattern.compile(Pattern.quote(resOut.toString()) + "[^:\\s]*");
        List<String> shown = new ArrayList<>();
        for (String l : lines) {
            Matcher m = path.matcher(l);
            if (m.find()) {
                String src = outToSrc.get(m.group());
                if (src != null) l = l + "   [source: " + src + "]";
            }
            shown.add(l);
        }
        // After a successful run only lines containing "rror" (Error or error) are printed. After
        // a failure every line goes to stderr, followed by a pointer to the saved command.
        boolean noisy = rc == 0;
        for (String l : shown) {
            if (noisy && !l.contains("rror")) continue;   // a successful run: show errors/warnings only
            (rc == 0 ? System.out : System.err).println("[aapt] " + l);
        }
        if (rc != 0) {
            System.err.println("[aapt] ---- aapt failed with exit code " + rc + "; command: "
                    + base.relativize(outDir.resolve("aapt-command.txt")));
            throw new Failure("aapt failed (exit " + rc + "), see the [aapt] lines above");
        }
    }

    // =====================================================================================================
    // R classes
    static class RTable {
        /**
         * Parses R.txt lines of the form "kind type name value" and splits each into at most four
         * parts, so an array value keeps its spaces. "int id button 0x7f080001" fills
         * ints["id/button"]; "int[] styleable Foo { 0x7f010000 }" fills arrays["Foo"]. byType
         * keeps every line, grouped by type in file order.
         */
        final Map<String, String> ints = new HashMap<>();      // "type/name" -> 0x...
        final Map<String, String> arrays = new HashMap<>();    // styleable name -> "{ 0x.., 0x.. }"
        final Map<String, List<String[]>> byType = new LinkedHashMap<>(); // type -> [kind, name, value]

        static RTable read(Path p) throws IOException {
            RTable t = new RTable();
            // A missing file gives an empty table, and lines with fewer than four parts are
            // skipped.
            if (!Files.exists(p)) return t;
            for (String l : Files.readAllLines(p)) {
                l = l.trim();
                if (l.isEmpty()) continue;
                String[] parts = l.split(" ", 4);
                if (parts.length < 4) continue;
                String kind = parts[0], type = parts[1], name = parts[2], value = parts[3].trim();
                if (kind.equals("int[]")) t.arrays.put(name, value);
                else t.ints.put(type + "/" + name, value);
                t.byType.computeIfAbsent(type, k -> new ArrayList<>()).add(new String[]{kind, name, value});
            }
            return t;
        }
    }

    /**
     * Collects the symbol names from the R.txt of every AAR with this package, keeping the first
     * kind seen for each name, with types in sorted order. Each name gets its value from the app's
     * final table, with navigation looked up as xml. A missing int becomes 0 and a missing array
     * "{ }"; these are counted and reported only when verbose.
     */
    static void writeLibraryR(String libPkg, List<Aar> aars, RTable app) throws IOException {
        Map<String, LinkedHashMap<String, String>> types = new TreeMap<>();  // type -> name -> kind
        for (Aar a : aars) {
            RTable lib = RTable.read(a.dir.resolve("R.txt"));
            for (var e : lib.byType.entrySet())
                for (String[] s : e.getValue())
                    types.computeIfAbsent(e.getKey(), k -> new LinkedHashMap<>()).putIfAbsent(s[1], s[0]);
        }
        StringBuilder sb = new StringBuilder(1 << 16);
        sb.append("/* generated by tools/AndroidResources.java from the library's R.txt, with the app's final ids */\n");
        sb.append("package ").append(libPkg).append(";\n\npublic final class R {\n    private R() {}\n");
        int missing = 0;
        for (var te : types.entrySet()) {
            String type = te.getKey();
            String lookupType = type.equals("navigation") ? "xml" : type;
            sb.append("    public static final class ").append(type).append(" {\n        private ").append(type).append("() {}\n");
            for (var ne : te.getValue().entrySet()) {
                String name = ne.getKey();
                if (ne.getValue().equals("int[]")) {
                    String v = app.arrays.get(name);
                    if (v == null) { v = "{ }"; missing++; }
                    sb.append("        public static final int[] ").append(name).append(" = ").append(v).append(";\n");
                } else {
                    String v = app.ints.get(lookupType + "/" + name);
                    if (v == null) { v = "0"; missing++; }
                    sb.append("        public static final int ").append(name).append(" = ").append(v).append(";\n");
                }
            }
            sb.append("    }\n");
        }
        sb.append("}\n");
        Path out = rDir.resolve(libPkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb.toString());
        if (verbose && missing > 0) info(libPkg + ": " + missing + " R.txt symbols not in the final table (value 0)");
    }

    /** aapt v1 has no navigation type: nav graphs are compiled as xml; add R.navigation with the same ids. */
    static void appendNavigation(RTable app) throws IOException {
        StringBuilder nav = new StringBuilder("    public static final class navigation {\n        private navigation() {}\n");
        for (String n : new TreeSet<>(navNames)) {
            String v = app.ints.get("xml/" + n);
            if (v != null) nav.append("        public static final int ").append(n).append(" = ").append(v).append(";\n");
        }
        nav.append("    }\n");
        List<Path> rs;
        try (var s = Files.walk(rDir)) { rs = s.filter(p -> p.getFileName().toString().equals("R.java")).toList(); }
        for (Path r : rs) {
            String text = Files.readString(r);
            // Skips R files that already have the class, such as a library R that writeLibraryR
            // generated from a navigation type in its R.txt.
            if (text.contains("class navigation ")) continue;
            int end = text.lastIndexOf('}');
            Files.writeString(r, text.substring(0, end) + nav + text.substring(end));
        }
    }
}
