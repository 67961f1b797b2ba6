// Stand-in for the server's pack resources: the data/ files found on the class path (directories and jars).
package net.minecraft.server.packs.resources;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import net.minecraft.resources.ResourceLocation;

/**
 * Reads data files from the class path instead of from packs. When several roots hold the same
 * file, the first root found wins, whereas Minecraft takes it from the highest-priority pack. A
 * failed scan is logged, and the files found before the failure are still listed.
 */
public class ClassPathResourceManager implements ResourceManager {
    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        scan("data").forEach((file, url) -> {
            String[] parts = file.split("/", 3); // data, namespace, rest
            if (parts.length < 3 || !parts[2].startsWith(path + "/")) return;
            ResourceLocation id = ResourceLocation.tryParse(parts[1] + ":" + parts[2]);
            if (id != null && filter.test(id)) out.putIfAbsent(id, new Resource(url));
        });
        return out;
    }

    /** Every file under the class path root directory {@code root}, by its path ("root/..."). */
    public static Map<String, URL> scan(String root) {
        Map<String, URL> out = new TreeMap<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = ClassPathResourceManager.class.getClassLoader();
            Enumeration<URL> roots = loader.getResources(root + "/");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    walk(new File(url.toURI()), root, out);
                } else if (url.openConnection() instanceof JarURLConnection jar) {
                    try (JarFile file = new JarFile(new File(jar.getJarFileURL().toURI()))) {
                        for (JarEntry e : Collections.list(file.entries()))
                            if (!e.isDirectory() && e.getName().startsWith(root + "/"))
                                out.putIfAbsent(e.getName(), new URL("jar:" + jar.getJarFileURL() + "!/" + e.getName()));
                    }
                }
            }
        } catch (Exception e) {
            org.slf4j.LoggerFactory.getLogger(ClassPathResourceManager.class).warn("Could not scan {}/ on the class path", root, e);
        }
        return out;
    }

    private static void walk(File dir, String prefix, Map<String, URL> out) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) walk(f, prefix + "/" + f.getName(), out);
            else out.putIfAbsent(prefix + "/" + f.getName(), f.toURI().toURL());
        }
    }
}
