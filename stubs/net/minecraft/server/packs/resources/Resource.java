// Stand-in for Minecraft's Resource: the host is not available here. A file under assets/ on the classpath.
package net.minecraft.server.packs.resources;

import java.net.URL;

public class Resource {
    public Resource(URL url) {
    }
}
