// Stand-in for Minecraft's ResourceManager (client assets): the host is not available here. Reads assets/ on the classpath.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

/** The client's resources: every {@code assets/<namespace>/<path>} found on the classpath. */
public class ResourceManager {

    /** Every resource whose path starts with {@code path + "/"} and passes the filter, by id. */
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        // Unlike the game's ResourceManager, which lists resources from its loaded resource packs,
        // this stub scans each assets folder on the classpath and handles only file and jar roots;
        // when two roots hold the same id, the one found later replaces the earlier one in the
        // map.
        Map<Identifier, Resource> out = new TreeMap<>();
        try {
            Enumeration<URL> roots = ResourceManager.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) listDirectory(Paths.get(URI.create(root.toString())), path, filter, out);
                else if (root.getProtocol().equals("jar")) listJar(root, path, filter, out);
            }
        } catch (IOException e) {
            System.out.println("[ResourceManager] WARN: could not list " + path + ": " + e);
        }
        return out;
    }

    private static void listDirectory(Path assets, String path, Predicate<Identifier> filter, Map<Identifier, Resource> out)
            throws IOException {
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path ns : (Iterable<Path>) namespaces::iterator) {
                Path dir = ns.resolve(path);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path f : (Iterable<Path>) files::iterator) {
                        if (!Files.isRegularFile(f)) continue;
                        String rel = ns.relativize(f).toString().replace('\\', '/');
                        add(ns.getFileName().toString(), rel, f.toUri().toURL(), filter, out);
                    }
                }
            }
        }
    }

    private static void listJar(URL root, String path, Predicate<Identifier> filter, Map<Identifier, Resource> out)
            throws IOException {
        JarURLConnection c = (JarURLConnection) root.openConnection();
        try (JarFile jar = new JarFile(c.getJarFileURL().getFile())) {
            for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                String name = en.nextElement().getName();
                if (!name.startsWith("assets/") || name.endsWith("/")) continue;
                String[] parts = name.split("/", 3);
                if (parts.length < 3 || !parts[2].startsWith(path + "/")) continue;
                add(parts[1], parts[2], ResourceManager.class.getClassLoader().getResource(name), filter, out);
            }
        }
    }

    private static void add(String namespace, String rel, URL url, Predicate<Identifier> filter, Map<Identifier, Resource> out) {
        Identifier id = Identifier.tryParse(namespace + ":" + rel);
        if (id != null && filter.test(id)) out.put(id, new Resource(url));
    }
}
