// Stand-in for Minecraft's MutableComponent: the host is not available here.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(String s) {
        return append(Component.literal(s));
    }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting f) {
        style = style.applyFormat(f);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> f) {
        style = f.apply(style);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(text != null ? text : Lang.format(Lang.get(key), args));
        for (Component c : siblings) b.append(c.getString());
        return b.toString();
    }

    @Override
    public String toString() {
        // Gives the plain text here, unlike Minecraft, whose toString describes the component's
        // contents, style and siblings.
        return getString();
    }

    /** en_us lang files of every namespace on the classpath, loaded once on first use. */
    static final class Lang {
        private static Map<String, String> table;

        static synchronized String get(String key) {
            if (table == null) table = load();
            return table.getOrDefault(key, key);
        }

        private static Map<String, String> load() {
            Map<String, String> t = new HashMap<>();
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = MutableComponent.class.getClassLoader();
            Set<String> namespaces = new LinkedHashSet<>(List.of("aoso_kazanov", "minecraft"));
            try {
                for (Enumeration<URL> e = cl.getResources("assets"); e.hasMoreElements(); )
                    namespaces.addAll(listDirs(e.nextElement()));
            } catch (IOException ex) {
                System.out.println("[lang] could not list assets: " + ex);
            }
            for (String ns : namespaces) {
                String file = "assets/" + ns + "/lang/en_us.json";
                int found = 0;
                try {
                    for (Enumeration<URL> e = cl.getResources(file); e.hasMoreElements(); found++) {
                        try (Reader r = new InputStreamReader(e.nextElement().openStream(), StandardCharsets.UTF_8)) {
                            JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                            for (Map.Entry<String, JsonElement> en : o.entrySet())
                                if (en.getValue().isJsonPrimitive()) t.put(en.getKey(), en.getValue().getAsString());
                        }
                    }
                } catch (IOException | RuntimeException ex) {
                    System.out.println("[lang] could not read " + file + ": " + ex);
                }
                if (found == 0 && !ns.equals("minecraft")) System.out.println("[lang] missing " + file);
            }
            return t;
        }

        /** Namespace directories under an "assets" directory (folder or jar). */
        private static List<String> listDirs(URL assets) throws IOException {
            List<String> out = new ArrayList<>();
            if (assets.getProtocol().equals("file")) {
                try (Stream<Path> s = Files.list(Path.of(java.net.URI.create(assets.toString())))) {
                    s.filter(Files::isDirectory).forEach(p -> out.add(p.getFileName().toString()));
                }
            } else if (assets.getProtocol().equals("jar")) {
                try (JarFile jar = ((JarURLConnection) assets.openConnection()).getJarFile()) {
                    jar.stream().forEach(en -> {
                        String n = en.getName();
                        if (n.startsWith("assets/") && en.isDirectory() && n.indexOf('/', 7) == n.length() - 1)
                            out.add(n.substring(7, n.length() - 1));
                    });
                }
            }
            return out;
        }

        /** %s, %d, %n$s, %n$d and %% with the args; Component args are resolved too. */
        static String format(String pattern, Object[] args) {
            StringBuilder b = new StringBuilder();
            int next = 0;
            for (int i = 0; i < pattern.length(); i++) {
                char c = pattern.charAt(i);
                if (c != '%' || i + 1 >= pattern.length()) {
                    b.append(c);
                    continue;
                }
                int j = i + 1;
                if (pattern.charAt(j) == '%') {
                    b.append('%');
                    i = j;
                    continue;
                }
                int index = -1;
                int k = j;
                while (k < pattern.length() && Character.isDigit(pattern.charAt(k))) k++;
                if (k > j && k < pattern.length() && pattern.charAt(k) == '$') {
                    index = Integer.parseInt(pattern.substring(j, k)) - 1;
                    j = k + 1;
                }
                // Here %d is filled like %s; Minecraft's translatable text takes only %s and %%
                // and, with any other specifier, shows the whole translated pattern unfilled.
                if (j < pattern.length() && (pattern.charAt(j) == 's' || pattern.charAt(j) == 'd')) {
                    int a = index >= 0 ? index : next++;
                    if (a >= 0 && a < args.length) {
                        Object arg = args[a];
                        b.append(arg instanceof Component comp ? comp.getString() : String.valueOf(arg));
                    } else {
                        // An argument index past the end keeps just this specifier as written,
                        // where Minecraft shows the whole pattern unfilled.
                        b.append(pattern, i, j + 1);
                    }
                    i = j;
                } else {
                    b.append(c);
                }
            }
            return b.toString();
        }
    }
}
