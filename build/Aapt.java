/*
 * Unpacks the AARs that the Maven build lists, then runs aapt once over the project and their
 * resources. It reads two path-separator-joined lists, aars-runtime.txt and aars-test.txt, and
 * walks each AAR in the test list. Jar classes go to classes or test-classes, depending on whether
 * the runtime list also holds that AAR. For runtime AARs it also copies out the res/ entries and
 * collects the manifest package. Each copied res folder becomes an extra -S option and the
 * packages become --extra-packages; the build then fails if aapt exits non-zero.
 */
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by maven-antrun-plugin): puts the classes of each AAR that Maven resolved on the
 * class path (target/classes, or target/test-classes for test-only ones), then has Debian's aapt
 * make R.java for the project, com.unity3d.player and the libraries, and the resource package
 * that Robolectric reads.
 * Arguments: target dir, src/main, R source dir, resource package.
 */
public class Aapt {
    public static void main(String[] args) throws Exception {
        Path target = Path.of(args[0]);
        Path main = Path.of(args[1]);
        // Only AARs in the test list are walked; this set only decides where each one's classes go
        // and whether its resources and package count.
        Set<String> runtime = new HashSet<>(aars(target.resolve("aars-runtime.txt")));
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", main.resolve("AndroidManifest.xml").toString(), "-S", main.resolve("res").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-J", args[2], "-F", args[3]));
        // A colon-joined package list, e.g. an AAR whose manifest says package="a.b" turns it into
        // com.unity3d.player:a.b.
        StringBuilder packages = new StringBuilder("com.unity3d.player");
        for (String aar : aars(target.resolve("aars-test.txt"))) {
            boolean forMain = runtime.contains(aar);
            Path classes = target.resolve(forMain ? "classes" : "test-classes");
            // Keyed by the AAR's file name, e.g. /repo/x.aar gives target/aars/x.aar/res, so two
            // AARs never share a folder.
            Path res = target.resolve("aars").resolve(Path.of(aar).getFileName().toString()).resolve("res");
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry entry : zip.stream().toList()) {
                    String name = entry.getName();
                    if (name.equals("classes.jar") || name.startsWith("libs/") && name.endsWith(".jar")) {
                        unjar(zip.getInputStream(entry), classes);
                    } else if (forMain && name.startsWith("res/") && !entry.isDirectory()) {
                        // substring(4) drops the leading "res/", e.g. res/layout/a.xml is copied
                        // to layout/a.xml under this AAR's res folder.
                        copy(zip.getInputStream(entry), res.resolve(name.substring(4)));
                    } else if (forMain && name.equals("AndroidManifest.xml")) {
                        // Only the first package="..." attribute is taken, read with the
                        // platform's default charset.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(entry).readAllBytes()));
                        if (m.find()) {
                            packages.append(':').append(m.group(1));
                        }
                    }
                }
            }
            // Test-only AARs copy no resources, so they add no -S option.
            if (Files.isDirectory(res)) {
                command.add("-S");
                command.add(res.toString());
            }
        }
        command.add("--extra-packages");
        command.add(packages.toString());
        // Created before the run so the -J folder exists when aapt writes R.java.
        Files.createDirectories(Path.of(args[2]));
        int rc = new ProcessBuilder(command).inheritIO().start().waitFor();
        if (rc != 0) {
            throw new IllegalStateException("aapt failed: " + rc);
        }
    }

    /**
     * Splitting an empty string gives one empty entry, which is why a file holding only whitespace
     * yields an empty list instead.
     */
    static List<String> aars(Path list) throws Exception {
        String text = Files.readString(list).trim();
        return text.isEmpty() ? List.of() : Arrays.asList(text.split(java.io.File.pathSeparator));
    }

    static void unjar(InputStream jar, Path dir) throws Exception {
        ZipInputStream in = new ZipInputStream(jar);
        // Copying from the ZipInputStream reads only up to the end of the current entry, so each
        // .class file gets just its own bytes.
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            if (entry.getName().endsWith(".class")) {
                copy(in, dir.resolve(entry.getName()));
            }
        }
    }

    static void copy(InputStream in, Path file) throws Exception {
        Files.createDirectories(file.getParent());
        // REPLACE_EXISTING lets reruns, and same-named classes from several AARs, overwrite; the
        // last one copied wins.
        Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
    }
}
