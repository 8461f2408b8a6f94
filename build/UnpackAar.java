/*
 * Copies the compiled classes of Android archives into one folder. main takes the first argument
 * as the output folder and each later argument as an archive, and copy streams each matching inner
 * jar's entries to disk. When the same path appears in several jars, the copy read last is kept,
 * because existing files are replaced.
 */
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/** Build helper: copies the classes of each AAR given (classes.jar and libs/*.jar) into the folder given first. */
public class UnpackAar {
    public static void main(String[] args) throws Exception {
        Path out = Path.of(args[0]);
        for (int i = 1; i < args.length; i++) {
            try (ZipFile aar = new ZipFile(args[i])) {
                for (ZipEntry jar : java.util.Collections.list(aar.entries())) {
                    String name = jar.getName();
                    // Besides the main classes.jar, any jar whose path starts with libs/ is taken,
                    // at any depth below it.
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        copy(aar.getInputStream(jar), out);
                    }
                }
            }
        }
    }

    private static void copy(InputStream jar, Path out) throws Exception {
        try (ZipInputStream in = new ZipInputStream(jar)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directory entries and everything under META-INF/, such as the manifest, are
                // skipped, so only class and resource files reach the folder.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path target = out.resolve(e.getName());
                // Parent folders are created first, because a jar entry need not come after an
                // entry for its directory.
                Files.createDirectories(target.getParent());
                // Files.copy stops at the end of the current entry, because ZipInputStream reports
                // end of stream there.
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
