package cm.common.gdx.api.common;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Information object on current platform
 *
 */
public class Platform {
    /**
     * Stored inverted so the default false means the network is available.
     */
    boolean unavailable;
    boolean outdated;

    public boolean isNetworkAvailable() {
        return !unavailable;
    }

    public void setNetworkAvailable(boolean available) {
        this.unavailable = !available;
    }

    public boolean isOutdated() {
        return outdated;
    }

    public void setOutdated(boolean outdated) {
        this.outdated = outdated;
        // Marking outdated also marks the network unavailable; clearing it makes the network
        // available again.
        unavailable = outdated;
    }

    /**
     * Attempts to list all the classes in the specified package as determined
     * by the context class loader
     *
     * @param p The package name
     * @return an ArrayList of all the classes in the specified package as determined
     * by the context class loader
     */
    public ArrayList<Class<?>> getPackageClasses(String p) {
        ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
        try {
            ClassLoader cld = Thread.currentThread().getContextClassLoader();
            if (cld == null) {
                throw new ClassNotFoundException("Can't get class loader.");
            }

            // Resource paths use slashes, so a.b becomes a/b.
            Enumeration<URL> resources = cld.getResources(p.replace('.', '/'));
            while (resources.hasMoreElements()) {
                URL resource = resources.nextElement();

                if (resource == null) {
                    break;
                }

                try {
                    URLConnection connection = resource.openConnection();
                    if (connection instanceof JarURLConnection) {
                        JarURLConnection jarConn = (JarURLConnection) connection;
                        checkJarFile(jarConn, p, classes);

                    } else if (connection instanceof URLConnection) {
                        try {
                            String filePath = URLDecoder.decode(resource.getPath().replace("+", "%2B"), "UTF-8");
                            File f = new File(filePath);
                            checkDirectory(f, p, classes);
                        } catch (UnsupportedEncodingException e) {
                            throw new ClassNotFoundException(p + " does not appear to be a valid package (Unsupported encoding)", e);
                        }

                    } else {
                        throw new ClassNotFoundException(p + " (" + resource.getPath() + ") does not appear to be a valid package");
                    }
                } catch (IOException ioex) {
                    throw new ClassNotFoundException("IOException was thrown when trying to get all resources for " + p, ioex);

                }
            }
        } catch (Throwable e) {
            // Every failure, including ClassNotFoundException thrown above, is printed here. The
            // classes found so far are still returned, so this method never throws.
            System.err.println(e.getMessage());
        }

        return classes;
    }

    /**
     * Recursively checks a folder for a class file and adds it to the classes list if needed.
     * If the class file matches a directory, this method recurses down that directory
     *
     * @param directory The directory to check
     * @param packageName The package of that directory
     * @param classes A list of classes to add any new class files to
     * @throws ClassNotFoundException
     */
    private void checkDirectory(File directory, String packageName, ArrayList<Class<?>> classes) throws ClassNotFoundException {
        // A missing path or plain file adds nothing.
        if (directory.exists() && directory.isDirectory()) {
            for (String file : directory.list()) {
                if (file.endsWith(".class")) {
                    try {
                        // Drops the six characters of ".class": Foo.class in package a.b gives
                        // a.b.Foo. Classes that fail to link are skipped. Class.forName also runs
                        // static initializers.
                        classes.add(Class.forName(packageName + '.' + file.substring(0, file.length() - 6)));

                    } catch (NoClassDefFoundError e) {
                    }

                } else {
                    File f = new File(directory, file);

                    if (f.isDirectory()) {
                        // Subdirectories recurse with their name appended, so nested packages are
                        // included.
                        checkDirectory(f, packageName + '.' + file, classes);
                    }
                }
            }
        }
    }

    /**
     * Adds all class files within the specified packageName to the classes list if needed.
     *
     * @param jarConn The connection to the jar
     * @param packageName The package name to search for
     * @param classes A list of classes to add any new class files to
     * @throws ClassNotFoundException
     */
    private void checkJarFile(JarURLConnection jarConn, String packageName, ArrayList<Class<?>> classes)
        throws ClassNotFoundException, IOException {

        JarFile jarFile = jarConn.getJarFile();
        Enumeration<JarEntry> e = jarFile.entries();

        while (e.hasMoreElements()) {
            ZipEntry entry = e.nextElement();
            if (entry == null) {
                break;
            }

            String className = entry.getName();

            if (className.endsWith(".class")) {
                className = className.substring(0, className.length() - 6).replace('/', '.');
                // Prefix match: classes in packageName and its subpackages are added. A failing
                // Class.forName ends the whole scan.
                if (className.startsWith(packageName + ".")) {
                    classes.add(Class.forName(className));
                }
            }
        }
    }
}
