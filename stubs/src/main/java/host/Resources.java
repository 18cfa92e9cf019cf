// Stand-in host: finds and reads data and asset files (data/<ns>/..., assets/<ns>/...) on the classpath.
package host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class Resources {
    private Resources() {}

    /** The classpath resource paths (e.g. "data/telrelin/dimension/arena.json") matching the regex, sorted. */
    public static TreeSet<String> find(String regex) {
        Pattern pattern = Pattern.compile(regex);
        TreeSet<String> found = new TreeSet<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path root = Path.of(entry);
            try {
                if (Files.isDirectory(root)) {
                    try (Stream<Path> files = Files.walk(root)) {
                        files.map(p -> root.relativize(p).toString().replace(File.separatorChar, '/')).filter(p -> pattern.matcher(p).matches()).forEach(found::add);
                    }
                } else if (entry.endsWith(".jar") && Files.isRegularFile(root)) {
                    try (JarFile jar = new JarFile(root.toFile())) {
                        for (Enumeration<java.util.jar.JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                            String name = e.nextElement().getName();
                            if (pattern.matcher(name).matches()) found.add(name);
                        }
                    }
                }
            } catch (IOException ignored) {
                // unreadable classpath entry: nothing found there
            }
        }
        return found;
    }

    /** The text of a classpath resource, or null when there is none. */
    public static String read(String path) {
        try (InputStream in = Resources.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
