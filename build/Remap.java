/*
 * Reads the input jar entry by entry and writes every non-directory entry under the output folder.
 * Each .class entry first goes through ASM's ClassRemapper with a prefix-matching Remapper; other
 * entries are copied byte for byte.
 */
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Copies a jar into a folder, renaming the classes it names by prefix: Remap in.jar outDir from=to...
 * The first prefix that matches wins.
 */
public class Remap {
    public static void main(String[] args) throws IOException {
        // The first two arguments are the jar and the folder, and each later one is a pair. With
        // fewer than two arguments the array size is negative and this throws.
        String[][] pairs = new String[args.length - 2][];
        // Each argument is split at its first '=' only, so "a/b/=x/y/" maps the internal name
        // a/b/C to x/y/C.
        for (int i = 2; i < args.length; i++) pairs[i - 2] = args[i].split("=", 2);
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // Prefixes match as plain text: the pair a/b=x/y also catches a/bc/D and gives
                // x/yc/D.
                for (String[] p : pairs) if (name.startsWith(p[0])) return p[1] + name.substring(p[0].length());
                return name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory()) continue;
                byte[] bytes = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // The output path comes from the entry name, so a renamed class is written where
                // its old name put it.
                Path out = Paths.get(args[1], e.getName());
                Files.createDirectories(out.getParent());
                Files.write(out, bytes);
            }
        }
    }
}
