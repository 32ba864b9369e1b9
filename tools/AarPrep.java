/*
 * main first clears the unpacked and test-class folders. It then takes the AARs in target/aars in
 * name order: each is unzipped under aar-unpacked, its jar classes are copied out, and its res
 * folder is patched and appended to one growing aapt command as another -S. The R package of each
 * AAR with a nonempty R.txt is added to the packages list, which the command uses at the end. Test
 * AARs only contribute classes. aapt runs last, once, and the process exits with its code.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by exec-maven-plugin in generate-sources): unzips the AARs that
 * maven-dependency-plugin copied, puts their classes into target/classes (test AARs into
 * target/test-aar-classes), patches aapt2-only forms in their values, then runs Debian's aapt once
 * over the app's and the libraries' resources to make every R class and target/resources.ap_.
 * Arguments: target dir, framework-res.apk, extra R packages (colon separated).
 */
public class AarPrep {
    /**
     * Takes the first package attribute in the manifest text; a manifest without one adds no
     * package.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        // Starts from the packages given on the command line. AAR packages are added later only
        // when not already listed, so duplicates are skipped.
        List<String> packages = new ArrayList<>(List.of(args[2].split(":")));
        Path unpacked = target.resolve("aar-unpacked");
        // Clearing these folders removes files from AARs that are no longer present;
        // target/classes itself is not cleared.
        delete(unpacked);
        delete(target.resolve("test-aar-classes"));

        // --auto-add-overlay lets aapt include resources found only in the AAR res folders added
        // below.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", args[1], "-S", "src/main/res"));
        // Sorted name order keeps the -S order given to aapt the same between runs.
        for (Path aar : list(target.resolve("aars"))) {
            Path dir = unzip(aar, unpacked.resolve(aar.getFileName().toString()));
            extractClasses(dir, target.resolve("classes"));
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                patchValues(res);
                cmd.add("-S");
                cmd.add(res.toString());
            }
            Path rTxt = dir.resolve("R.txt");
            // Only AARs with a nonempty R.txt get an R class generated under their own package.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher m = PACKAGE.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            }
        }
        // Test AARs give classes only; their resources are never passed to aapt.
        for (Path aar : list(target.resolve("test-aars"))) {
            extractClasses(unzip(aar, unpacked.resolve("test-" + aar.getFileName())), target.resolve("test-aar-classes"));
        }
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        cmd.addAll(List.of("-J", rDir.toString(), "--extra-packages", String.join(":", packages),
                "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt's exit code becomes this step's, so an aapt failure fails the build.
        System.exit(p.waitFor());
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing folder counts as having no AARs rather than as an error.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(f -> f.toString().endsWith(".aar")).sorted().toList();
        }
    }

    static Path unzip(Path zip, Path dest) throws IOException {
        try (InputStream in = Files.newInputStream(zip)) {
            unzip(in, dest, false);
        }
        return dest;
    }

    static void unzip(InputStream in, Path dest, boolean classesOnly) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            // When copying jar classes, META-INF entries are skipped, so jar manifests and
            // signatures do not land in the classes folder.
            if (e.isDirectory() || (classesOnly && e.getName().startsWith("META-INF/"))) continue;
            Path out = dest.resolve(e.getName()).normalize();
            // Skips entries whose normalized path would leave dest, such as names containing
            // "../".
            if (!out.startsWith(dest)) continue;
            Files.createDirectories(out.getParent());
            // Copies only the current entry's data; a later jar's file of the same name replaces
            // an earlier one.
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void extractClasses(Path aarDir, Path dest) throws IOException {
        List<Path> jars = new ArrayList<>();
        // classes.jar and any jars under libs are all merged into the one dest folder.
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        Path libs = aarDir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (Stream<Path> s = Files.list(libs)) {
                s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            try (InputStream in = Files.newInputStream(jar)) {
                unzip(in, dest, true);
            }
        }
    }

    /** aapt 1 rejects two aapt2 forms: a bare id tag, and a format on an android: attr. */
    static void patchValues(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            // Only XML files in folders whose names start with "values" (values, values-v21 and so
            // on) are read.
            for (Path f : s.filter(f -> f.getParent().getFileName().toString().startsWith("values")
                    && f.toString().endsWith(".xml")).toList()) {
                String xml = Files.readString(f);
                // For example, <id name="x"/> becomes <item type="id" name="x"/>, and <attr
                // format="string" name="android:text"/> loses its format. The second pattern
                // matches only when format comes directly before the name.
                String fixed = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
                // A file is written back only when a pattern changed it.
                if (!fixed.equals(xml)) Files.writeString(f, fixed);
            }
        }
    }

    static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts each child before its parent, so every folder is already
            // empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
