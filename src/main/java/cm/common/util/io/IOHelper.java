/*
 * Static helpers for byte and text I/O over streams, readers, files, URLs and classpath resources,
 * plus a small parser for properties-format text. Most text is read and written as UTF-8 through
 * DEFAULT_ENCODING unless a caller passes another charset. Resource locations flow through
 * getResourceURL, which accepts a classpath: prefix, a URL or a file path, and from there into
 * getResourceStream and its reader, byte, string, line and properties variants. Most copy
 * overloads end in the one stream copy loop, which can close either end. Properties text goes
 * through LineReader, which yields logical lines; loadProperties then splits keys from values and
 * loadConvert removes escapes.
 */
package cm.common.util.io;

import cm.common.util.lang.LangHelper;
import cm.common.util.lang.StringHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Holds only string constants and static methods; the nested LineReader keeps per-instance read
 * state, while setSystemProperties and getUserPreferences act on stores shared by the whole JVM or
 * user account.
 */
@SuppressWarnings({"UnusedDeclaration", "unchecked", "EmptyCatchBlock", "ResultOfMethodCallIgnored", "ConstantConditions"})
public class IOHelper {

    // Prefix that getResourceURL strips before looking the rest up through this class's class
    // loader; getClasspathLocation and getClasspathResourceLocation build locations that start
    // with it.
    public static final String CLASSPATH_URL_PREFIX = "classpath:";
    // Charset name passed to readers, writers and String conversions throughout; compressString
    // and decompressToString spell the same charset in lower case.
    public static final String DEFAULT_ENCODING = "UTF-8";
    public static final String FILE_CURRENT = ".";
    // getFile resolves a location against the working directory only when this sequence appears in
    // it.
    public static final String FILE_PARENT = "../";
    public static final String FILE_PROTOCOL = "file:/";
    public static final String FILE_URL_PREFIX = "file:";
    // Delimiters of a system-property placeholder such as {%name%}, expanded by
    // replaceSystemParameters.
    public static final String SYSTEM_PARAMETER_TOKEN_BEGIN = "{%";
    public static final String SYSTEM_PARAMETER_TOKEN_END = "%}";
    // System property read by getUserDir and getUserDirFile to find the working directory.
    public static final String SYS_PARAM_USER_DIR = "user.dir";

    /**
     * Closes sources, failures are ignored.
     *
     * @param sources Input or output streams.
     */
    public static void safeClose(Closeable... sources) {
        for (Closeable source : sources)
            safeClose(source);
    }

    /**
     * Closes source, failures are ignored.
     *
     * @param source Either InputStream, or OutputStream, or Reader or Writer.
     */
    public static void safeClose(Closeable source) {
        // Any exception from close, checked or runtime, is swallowed, so this can sit in finally
        // blocks without hiding the first failure; a null source is skipped.
        try {
            if (source != null) {
                source.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Gets byte array data output stream.
     *
     * @return Byte array data output stream.
     */
    public static ByteArrayDataOutputStream getByteArrayDataOutputStream() {
        return new ByteArrayDataOutputStream();
    }

    /**
     * Reads fully file to byte array.
     *
     * @param file File.
     * @return Byte array containing file bytes.
     * @throws IOException If failed.
     */
    public static byte[] readFully(File file) throws IOException {
        // The array is sized from the file's length at this moment, cast to int, and is filled by
        // one read call before the stream is closed.
        InputStream in = bufferedInput(file);
        byte[] data = new byte[(int) file.length()];

        in.read(data);

        safeClose(in);

        return data;
    }

    // Returns the lines of a UTF-8 text file without their terminators; an empty file gives an
    // empty array, and the reader is closed even when reading fails.
    public static String[] readFile(String file) throws IOException {
        List<String> lines = new ArrayList<String>();
        BufferedReader br = null;
        try {
            br = bufferedReader(new File(file));
            String line;
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            safeClose(br);
        }
        return lines.toArray(new String[lines.size()]);
    }

    /**
     * Reads fully stream to byte array.
     *
     * @param in Stream.
     * @return Byte array containing stream bytes.
     * @throws IOException If failed.
     */
    public static byte[] readFully(InputStream in) throws IOException {
        // Copies one byte at a time until read returns -1; the input stream is left open for the
        // caller to close.
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        for (int b = in.read(); b > -1; b = in.read())
            os.write(b);

        os.flush();

        return os.toByteArray();
    }

    public static BufferedInputStream buffered(InputStream source) {
        return new BufferedInputStream(source);
    }

    public static BufferedReader buffered(Reader source) {
        return new BufferedReader(source);
    }

    public static BufferedOutputStream buffered(OutputStream source) {
        return new BufferedOutputStream(source);
    }

    public static DataOutputStream dataStream(OutputStream source) {
        return new DataOutputStream(source);
    }

    public static DataInputStream dataStream(InputStream source) {
        return new DataInputStream(source);
    }

    public static BufferedWriter buffered(Writer source) {
        return new BufferedWriter(source);
    }

    public static BufferedInputStream bufferedInput(File file) throws IOException {
        return buffered(new FileInputStream(file));
    }

    // Quiet variant: on failure the exception goes to LangHelper.handleRuntime and null is
    // returned if that call returns, so callers must check for null.
    public static BufferedInputStream bufferedInputQuiet(File file) {
        try {
            return bufferedInput(file);
        } catch (Exception e) {
            LangHelper.handleRuntime(e);
            return null;
        }
    }

    public static BufferedOutputStream bufferedOutput(File file) throws FileNotFoundException {
        return buffered(new FileOutputStream(file));
    }

    public static BufferedOutputStream bufferedOutputQuiet(File file) {
        try {
            return buffered(new FileOutputStream(file));
        } catch (Exception e) {
            LangHelper.handleRuntime(e);
            return null;
        }
    }

    public static BufferedWriter bufferedWriter(File file) throws FileNotFoundException, UnsupportedEncodingException {
        return bufferedWriter(new FileOutputStream(file));
    }

    public static BufferedWriter bufferedWriter(OutputStream os) throws UnsupportedEncodingException {
        // Wraps the stream in a UTF-8 writer; closing the returned writer closes os as well.
        return new BufferedWriter(new OutputStreamWriter(os, DEFAULT_ENCODING));
    }

    // Opens the file as UTF-8 text; the caller owns the returned reader and must close it, which
    // also closes the file stream.
    public static BufferedReader bufferedReader(File source) throws FileNotFoundException, UnsupportedEncodingException {
        FileInputStream fis = new FileInputStream(source);
        return new BufferedReader(new InputStreamReader(fis, DEFAULT_ENCODING));
    }

    // Drains the reader into memory without closing it.
    public static String readAsString(final Reader reader) throws IOException {
        final StringWriter result = new StringWriter();
        copy(reader, result);
        return result.toString();
    }

    // Reads the whole file through readAsBytes, which closes it, then decodes the bytes as UTF-8.
    public static String readAsString(final File source) throws IOException {
        final byte[] bytes = readAsBytes(source);
        return new String(bytes, DEFAULT_ENCODING);
    }

    public static byte[] readAsBytes(final InputStream is) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // closeFrom is false, so the caller's stream stays open; closing the in-memory target does
        // not affect toByteArray.
        copy(is, baos, false, true);
        return baos.toByteArray();
    }

    public static byte[] readAsBytes(final File source) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // copy closes both ends, so the file handle is released even when copying fails.
        copy(bufferedInput(source), baos, true, true);
        return baos.toByteArray();
    }

    /**
     * Gets classpath resource URL.
     *
     * @param clazz Class.
     * @param file  File.
     * @return Classpath resource location.
     */
    public static String getClasspathResource(final Class<?> clazz, final String file) {
        // Builds "classpath:" plus the class name with dots turned into slashes, then appends file
        // with no separator, so com.x.Foo and ".xml" give "classpath:com/x/Foo.xml".
        return getClasspathLocation(clazz.getName().replace('.', '/')).concat(file);
    }

    /**
     * Gets resource URL.
     *
     * @param location Resource location.
     * @return Resource URL.
     * @throws FileNotFoundException If resource not found.
     */
    public static URL getResourceURL(final String location) throws FileNotFoundException {
        if (location == null)
            throw new NullPointerException("Null resource");
        // A classpath location is looked up by the class loader that loaded IOHelper; an unknown
        // name raises FileNotFoundException rather than returning null.
        if (location.startsWith(CLASSPATH_URL_PREFIX)) {
            String name = location.substring(CLASSPATH_URL_PREFIX.length());
            URL url = IOHelper.class.getClassLoader().getResource(name);
            if (url == null) {
                throw new FileNotFoundException("Classpath resource not found: " + name);
            }
            return url;
        }
        // Anything that parses as a URL is returned without checking that it points to something.
        try {
            // Load as a URL.
            return new URL(location);
        } catch (MalformedURLException ex) {
            try { // Load as file.
                File file = new File(location);
                // Unlike the classpath branch, a file path that does not exist yields null, which
                // getResourceStream turns into FileNotFoundException.
                return file.exists() ? file.toURI().toURL() : null;
            } catch (MalformedURLException ex2) {
                throw new FileNotFoundException("Resource location [" + location + "] is neither a URL not a well-formed file path");
            }
        }
    }

    /**
     * Gets resource stream by resource location.
     *
     * @param location Resource location.
     * @return Resource stream.
     * @throws IOException If failed.
     */
    public static InputStream getResourceStream(String location) throws IOException {
        URL url = getResourceURL(location);
        if (url == null)
            throw new FileNotFoundException("Resource not found: " + location);
        // The caller owns the opened stream and must close it.
        return url.openStream();
    }

    /**
     * Gets resource stream by resource location.
     *
     * @param location Resource location.
     * @return Resource stream.
     */
    public static InputStream getResourceStreamQuiet(String location) {
        // Any failure from getResourceStream is handed to LangHelper.handleRuntime, and null is
        // returned if that call returns.
        try {
            return getResourceStream(location);
        } catch (Exception e) {
            LangHelper.handleRuntime(e);
            return null;
        }
    }

    /**
     * Gets resource reader.
     *
     * @param location Resource location.
     * @param enc      Encoding.
     * @return Resource reader.
     * @throws IOException If failed.
     */
    public static Reader getResourceReader(final String location, final String enc) throws IOException {
        final InputStream in = getResourceStream(location);
        // The reader wraps the open resource stream, so closing the reader closes the resource.
        return new InputStreamReader(in, enc);
    }

    /**
     * Gets resource reader.
     *
     * @param location Resource location.
     * @return Resource reader.
     * @throws IOException If failed.
     */
    public static Reader getResourceReader(final String location) throws IOException {
        return getResourceReader(location, DEFAULT_ENCODING);
    }

    /**
     * Gets resource as byte array.
     *
     * @param location Resource location.
     * @return Resource as byte array.
     * @throws IOException If failed.
     */
    public static byte[] getResourceBytes(final String location) throws IOException {
        final InputStream in = getResourceStream(location);
        try {
            // readAsBytes leaves the stream open, so this finally block is what closes it.
            return readAsBytes(in);
        } finally {
            safeClose(in);
        }
    }

    /**
     * Gets resource as string.
     *
     * @param location Resource location.
     * @param enc      Encoding.
     * @return Resource as string.
     * @throws IOException If failed.
     */
    public static String getResourceString(final String location, final String enc) throws IOException {
        final byte[] bytes = getResourceBytes(location);
        // Decodes the whole resource at once; enc must name a charset the platform knows, or
        // UnsupportedEncodingException is thrown.
        return new String(bytes, enc);
    }

    /**
     * Gets resource as string.
     *
     * @param location Resource location.
     * @return Resource as string.
     * @throws IOException If failed.
     */
    public static String getResourceString(final String location) throws IOException {
        return getResourceString(location, DEFAULT_ENCODING);
    }

    /**
     * Gets resource as properties.
     *
     * @param location Resource location.
     * @return Resource as properties.
     * @throws IOException If failed.
     */
    public static Properties getResourceProperties(final String location) throws IOException {
        final Reader reader = getResourceReader(location);
        try {
            return loadProperties(reader);
        } finally {
            safeClose(reader);
        }
    }

    /**
     * Gets resource as list of lines.
     *
     * @param location Resource location.
     * @return Resource lines.
     * @throws IOException If failed.
     */
    public static List<String> getResourceLines(final String location) throws IOException {
        List<String> props = new ArrayList<String>();
        // Lines come back without terminators; an empty resource gives an empty list.
        final BufferedReader reader = new BufferedReader(getResourceReader(location));
        try {
            String line;
            while ((line = reader.readLine()) != null)
                props.add(line);
            return props;
        } finally {
            safeClose(reader);
        }
    }

    /**
     * Gets resource location.
     *
     * @param clazz    Class.
     * @param resource Resource or Null.
     * @return Resource URL.
     */
    public static String getClasspathResourceLocation(final Class<?> clazz, final String resource) {
        // Same form as getClasspathResource but built directly; a null resource leaves just the
        // prefixed class path, such as "classpath:com/x/Foo".
        StringBuilder sb = new StringBuilder(CLASSPATH_URL_PREFIX);
        sb.append(clazz.getName().replace('.', '/'));
        if (resource != null)
            sb.append(resource);
        return sb.toString();
    }

    /**
     * Gets path string for a file with '/'.
     *
     * @param file File
     * @return Path.
     */
    public static String getFilePath(File file) {
        // Only backslashes change, so a\b.txt becomes a/b.txt; a relative File stays relative.
        return file.getPath().replace('\\', '/');
    }

    /**
     * Gets file extension.
     *
     * @param file File.
     * @return File extension.
     */
    public static String getFileExtension(File file) {
        return getFileExtension(file.getName());
    }

    /**
     * Gets file extension.
     *
     * @param fileName File name.
     * @return File extension.
     */
    public static String getFileExtension(String fileName) {
        int index = fileName.lastIndexOf(".");
        // Takes the text after the last dot: "a.tar.gz" gives "gz", while "a." (dot is last) and
        // "a" (no dot) give null. A leading dot counts, so ".cfg" gives "cfg".
        return (index != -1 && index < fileName.length() - 1) ? fileName.substring(index + 1) : null;
    }

    /**
     * Gets file title.
     *
     * @param file File.
     * @return File title.
     */
    public static String getFileTitle(File file) {
        return getFileTitle(file.getName());
    }

    /**
     * Gets file for a resource path.
     *
     * @param fileName Resource path.
     * @return File.
     */
    public static File getFileAsResource(String fileName) {
        try {
            // Class.getResource resolves relative names against the java/lang package of String,
            // so names normally start with '/'. Decoding turns "%20" back into spaces; a literal
            // '+' is kept as it is.
            return new File(URLDecoder.decode(String.class.getResource(fileName).getPath().replace("+", "%2B"), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getFileTitle(String fileName) {
        int index = fileName.lastIndexOf(".");
        // Mirror of getFileExtension: "a.tar.gz" gives "a.tar", and a name with no dot or ending
        // in a dot, such as "a.", is returned whole.
        return (index != -1 && index < fileName.length() - 1) ? fileName.substring(0, index) : fileName;
    }

    // Moves each direct child of source into destination by rename, one level only. A failed
    // rename does not stop the loop: every item is tried, the messages are gathered and one
    // IOException is thrown at the end. Without failures the returned array holds the destination
    // path of each item in listing order; null means source could not be listed.
    public static File[] moveFolderContent(File source, File destination) throws IOException {
        File[] items = source.listFiles();
        File[] receipt = null;
        StringBuilder msg = null;
        if (items != null) {
            receipt = new File[items.length];
            for (int i = 0; i < items.length; i++) {
                File src = items[i];
                File dst = new File(destination, src.getName());
                receipt[i] = dst;
                boolean moved = src.renameTo(dst);
                if (!moved) {
                    if (msg == null)
                        msg = new StringBuilder();
                    msg.append("ERROR: file rename failed: fileSrc=").append(src).append(", fileDst=").append(dst).append("\r\n");
                }
            }
        }
        if (msg != null)
            throw new IOException(msg.toString());
        return receipt;
    }

    // Deletes everything inside folder but not folder itself; subfolders are emptied first because
    // File.delete removes only empty directories. Each failed delete is added to errors, which
    // must therefore be non-null, and the same list is shared with the recursive calls. With
    // failFast the first recorded message is thrown at once; otherwise every entry is tried and
    // the collected list is thrown at the end.
    public static void clearFolderContent(File folder, boolean failFast, List<String> errors) throws IOException {
        File[] list = folder.listFiles();
        if (list != null)
            for (int i = 0; i < list.length; i++) {
                if (list[i].isDirectory()) {
                    try {
                        // A nested call throws whenever errors is non-empty at its end; without
                        // failFast that exception is ignored here so the loop carries on, and the
                        // entries stay in errors for the final check.
                        clearFolderContent(list[i], failFast, errors);
                    } catch (IOException e) {
                        if (failFast)
                            throw e;
                    }
                }
                // Runs even after a failed nested clear; deleting a directory that still has
                // content fails and adds one more entry.
                boolean deleted = list[i].delete();
                if (!deleted) {
                    errors.add("File delete failed: " + list[i].getAbsolutePath());
                    // errors.iterator().next() is the oldest entry, which is the current failure
                    // only when errors started empty.
                    if (failFast)
                        throw new IOException(errors.iterator().next());
                }
            }
        // Entries already in the list when the method was entered also lead to this throw.
        if (errors != null && errors.size() > 0) {
            throw new IOException(errors.toString());
        }
    }

    public static void clearFolderContent(File folder) throws IOException {
        // Fails fast with a fresh error list.
        clearFolderContent(folder, true, new ArrayList<String>());
    }

    /**
     * Deletes file or directory with all sub-directories and files.
     *
     * @param file File or directory to delete.
     * @return {@code true} if and only if the file or directory is
     * successfully deleted; {@code false} otherwise
     */
    public static boolean deleteFile(File file) {
        // Children are deleted depth-first before the directory itself; the first failure stops
        // the walk and returns false, and whatever was deleted before it stays deleted. A
        // directory that cannot be listed returns false without deleting anything.
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null)
                return false;
            for (int i = 0; i < files.length; i++) {
                if (!deleteFile(files[i])) {
                    return false;
                }
            }
        }

        return file.delete();
    }

    /**
     * Copies bytes from the input to the output, first skipping the given number of bytes
     * and then copying at most {@code length} bytes (a negative length copies everything).
     * The streams are closed afterwards if requested.
     */
    public static long copy(final InputStream input, final OutputStream output,
                            final long skipBytes, final long length, byte[] buf, final boolean closeFrom, final boolean closeTo) throws IOException {
        try {
            // skip may return 0 before end of input, so one byte is read instead: -1 ends skipping
            // early, otherwise that byte counts as skipped. Example: skipBytes 5 with skip
            // returning 3 and then 0 reads one byte, leaving 1 more to skip.
            if (skipBytes > 0) {
                long toSkip = skipBytes;
                while (toSkip > 0) {
                    long skipped = input.skip(toSkip);
                    if (skipped <= 0) {
                        if (input.read() == -1)
                            break;
                        skipped = 1;
                    }
                    toSkip -= skipped;
                }
            }
            // A caller's buffer is used as given; its size sets the largest chunk per read.
            byte[] buffer = buf == null ? new byte[16384] : buf;
            long total = 0;
            int count;
            long remaining = length;
            // remaining is negative for "copy all" and only decreases, so the loop then runs to
            // end of input; a length of zero copies nothing.
            while (remaining != 0 && -1 != (count = input.read(buffer))) {
                // Trims the last chunk to the limit: with length 10 and a read of 100 bytes, count
                // becomes 10, 10 bytes are written, remaining reaches 0 and the loop stops. The
                // extra bytes have already been taken from the input.
                if (remaining >= 0 && (remaining - count) <= 0) {
                    count = (int) remaining;
                }
                output.write(buffer, 0, count);
                total += count;
                remaining -= count;
            }
            return total;
        } finally {
            // Closing happens in finally, so the requested ends are closed on failure as well.
            if (closeFrom)
                safeClose(input);
            if (closeTo)
                safeClose(output);
        }
    }

    public static long copy(final InputStream input, final OutputStream output,
                            final long skipBytes, final long length, byte[] buffer) throws IOException {
        // Neither stream is closed.
        return copy(input, output, skipBytes, length, buffer, false, false);
    }

    public static long copy(final InputStream input, final OutputStream output,
                            final boolean closeFrom, final boolean closeTo) throws IOException {
        // Copies all bytes from the start, with skip 0 and length -1.
        return copy(input, output, 0, -1, null, closeFrom, closeTo);
    }

    public static long copy(final InputStream input, final OutputStream output) throws IOException {
        return copy(input, output, 0, -1, null);
    }

    public static long copy(final Reader input, final Writer output) throws IOException {
        return copy(input, output, 0, -1, null);
    }

    // Character form of the stream copy: skipChars is passed to one Reader.skip call, the buffer
    // defaults to 8192 chars, and neither end is closed.
    public static long copy(final Reader input, final Writer output,
                            final long skipChars, final long length, char[] buf) throws IOException {
        if (skipChars > 0) {
            input.skip(skipChars);
        }
        char[] buffer = buf == null ? new char[8 * 1024] : buf;
        long total = 0;
        int count;
        long remaining = length;
        while (remaining != 0 && -1 != (count = input.read(buffer))) {
            if (remaining >= 0 && (remaining - count) <= 0) {
                // Equivalent to setting count to remaining: with remaining 3 and count 8, 8 - (8 -
                // 3) leaves 3.
                count -= count - remaining;
            }
            output.write(buffer, 0, count);
            total += count;
            remaining -= count;
        }
        return total;
    }

    public static long copy(final File source, final File target,
                            final long skipBytes, final long length, byte[] buffer) throws IOException {
        // The input is opened before the output; if the target cannot be opened the input is
        // closed here so its handle is not left open.
        InputStream is = new BufferedInputStream(new FileInputStream(source));
        OutputStream os;
        try {
            os = new BufferedOutputStream(new FileOutputStream(target));
        } catch (IOException e) {
            safeClose(is);
            throw e;
        }
        // copy closes both buffered streams, which flushes the output into the target file.
        return copy(is, os, skipBytes, length, buffer, true, true);
    }

    public static long copy(final File source, final File target) throws IOException {
        return copy(source, target, 0, -1, null);
    }

    /**
     * Copies input stream data into file.
     *
     * @param in Input stream.
     * @param to File to copy input stream data to.
     * @return Number of copied bytes.
     * @throws IOException If failed.
     */
    public static long copy(final InputStream in, final File to) throws IOException {
        // The file is created or truncated; closeTo makes copy close out, and the input stream
        // stays open for the caller.
        final BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(to));
        try {
            return copy(in, out, false, true);
        } finally {
            safeClose(out);
        }
    }

    /**
     * Copies string data into file.
     *
     * @param s  String.
     * @param to File to copy string data to.
     * @return Number of copied bytes.
     * @throws IOException If failed.
     */
    public static long copy(final String s, final File to) throws IOException {
        // The string is encoded as UTF-8, so the returned count is in bytes, not characters: "é"
        // gives 2.
        return copy(new ByteArrayInputStream(s.getBytes(DEFAULT_ENCODING)), to);
    }

    public static byte[] compress(byte[] uncompressed) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DeflaterOutputStream dos = new DeflaterOutputStream(bos);
        dos.write(uncompressed);
        // Closing the deflater writes the remaining compressed data and the end marker; the bytes
        // are taken only afterwards, so the output is complete. The result is in the zlib format
        // of the default Deflater, which decompress reads back.
        dos.close();
        bos.close();
        return bos.toByteArray();
    }

    public static byte[] compressString(String s) throws IOException {
        return compress(s.getBytes("utf-8"));
    }

    public static byte[] decompress(byte[] compressed) throws IOException {
        ByteArrayInputStream byteInput = new ByteArrayInputStream(compressed);
        InflaterInputStream zipInput = new InflaterInputStream(byteInput);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The whole inflated content is held in memory.
        copy(zipInput, output);
        zipInput.close();
        byteInput.close();
        output.close();
        return output.toByteArray();
    }

    public static String decompressToString(byte[] compressed) throws IOException {
        return new String(decompress(compressed), "utf-8");
    }

    public static int indexOf(byte[] source, byte[] pattern) {
        return indexOf(source, pattern, 0);
    }

    // Straight search for pattern in source from sourceOffset, returning the first start index or
    // -1. end is one past the last start where the whole pattern still fits. Example: source
    // {1,2,3,2,3} and pattern {2,3} give end 4; offset 0 fails, offset 1 matches and 1 is
    // returned, while a search from offset 2 returns 3. An empty pattern matches at sourceOffset
    // itself.
    public static int indexOf(byte[] source, byte[] pattern, int sourceOffset) {
        int position = -1;
        int end = source.length - pattern.length + 1;
        while (position == -1 && sourceOffset < end) {
            int matchCount = 0;
            while (matchCount < pattern.length && source[sourceOffset + matchCount] == pattern[matchCount]) {
                matchCount++;
            }
            if (matchCount == pattern.length) {
                position = sourceOffset;
            }
            sourceOffset++;
        }
        return position;
    }

    public static byte[] trim(byte[] bytes, int offset, int len) {
        // Copies at most len bytes from offset, cut short at the array's end: 10 bytes with offset
        // 8 and len 5 give a 2-byte copy.
        byte[] retval = new byte[Math.min(len, bytes.length - offset)];
        for (int i = 0; i < retval.length; i++) {
            retval[i] = bytes[i + offset];
        }
        return retval;
    }

    /**
     * Checks that the file is locked, e.g. accessing it from the outside or not.
     *
     * @param fileName File name to check.
     * @return <code>true</code> if file locked, and <code>false</code> otherwise.
     */
    public static boolean isFileLocked(String fileName) {
        // Starts as true, so any failure to open or lock, such as a missing directory or no write
        // permission, reports the file as locked. Opening in "rw" mode creates the file if it does
        // not exist.
        boolean locked = true;
        FileLock lock = null;
        FileChannel channel = null;
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(fileName, "rw");
            channel = file.getChannel();
            // tryLock returns null when another program holds a lock; a lock held elsewhere in
            // this JVM throws instead, which also leaves locked true. Any lock gained is released
            // at once, so this only probes.
            lock = channel.tryLock();
            locked = lock == null;
        } catch (Exception e) {
        } finally {
            // Released and closed in reverse order of acquisition, each step guarded so one
            // failure does not skip the rest.
            if (lock != null) try {
                lock.release();
            } catch (Exception e) {
            }
            if (channel != null) try {
                channel.close();
            } catch (Exception e) {
            }
            if (file != null) try {
                file.close();
            } catch (Exception e) {
            }
        }
        return locked;
    }

    /**
     * Resolves the given location against the base URI.
     * If the location is absolute it is returned as is; otherwise it is resolved
     * against the base URI, and if the result is still not absolute and the base URI
     * is opaque, a URL built from the base URI and the location is used.
     *
     * @param location URI to resolve.
     * @param baseUri  base URI to use.
     * @return location URI constructed against the base URI.
     * @throws URISyntaxException       If failed.
     * @throws MalformedURLException    If failed.
     */
    public static URI resolveUri(String location, URI baseUri) throws URISyntaxException, MalformedURLException {
        URI locationUri = new URI(location);
        // Return the URI if it's absolute (doesn't need to be resolved).
        if (locationUri.isAbsolute())
            return locationUri;
        if (baseUri != null)
            locationUri = baseUri.resolve(locationUri);
        if (locationUri.isAbsolute())
            return locationUri;
        if (baseUri != null && baseUri.isOpaque()) {
            return new URL(baseUri.toURL(), location).toURI();
        }
        return locationUri;
    }

    public static URI resolveUri(String location) throws URISyntaxException, MalformedURLException {
        return resolveUri(location, null);
    }

    public static File resolveFile(String location, URI baseUri) throws MalformedURLException, URISyntaxException {
        URI uri = resolveUri(location, baseUri);
        // new File(URI) needs an absolute, hierarchical file: URI, so the location must resolve to
        // one.
        return new File(uri);
    }

    public static String toUriString(String location) {
        // Only spaces are escaped: "my file.txt" becomes "my%20file.txt"; other characters that
        // URIs reject are left as they are.
        return location.indexOf(' ') != -1 ? location.replaceAll(Pattern.quote(" "), Matcher.quoteReplacement("%20")) : location;
    }

    public static InputStream getInputStream(URI uri) throws IOException {
        return getInputStream(uri.toURL());
    }

    public static InputStream getInputStream(URL url) throws IOException {
        // Opens a new connection on each call; the caller closes the stream.
        return url.openConnection().getInputStream();
    }

    // Lines are read until end of input; the wrapping BufferedReader is not closed, so the caller
    // still owns reader.
    public static List<String> readLines(final Reader reader) throws IOException {
        List<String> result = new ArrayList<String>();
        BufferedReader bufferedReader = new BufferedReader(reader);
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            result.add(line);
        }
        return result;
    }

    public static Preferences getUserPreferences(Class<?> clazz) {
        return getUserPreferences(clazz.getName());
    }

    public static Preferences getUserPreferences(String nodePath) {
        Preferences root = Preferences.userRoot();
        // node creates the node in the per-user tree if it is missing; a class name such as a.b.C
        // has no slashes and so is one node name, not a path.
        return root.node(nodePath);
    }

    public static URL getFileUrl(String path) throws MalformedURLException {
        return new File(path).toURI().toURL();
    }

    public static File getUserDirFile(String path) {
        // path is taken relative to the working directory and is not normalized.
        return new File(System.getProperty(SYS_PARAM_USER_DIR), path);
    }

    public static File getUserDir() {
        return new File(System.getProperty(SYS_PARAM_USER_DIR));
    }

    public static String getClasspathLocation(String path) {
        return CLASSPATH_URL_PREFIX + path;
    }

    /**
     * @param location May only contain "../" or "{%sys.param%}" sequences.
     * @return File handler.
     */
    public static File getFile(String location) {
        // Only a "../" triggers resolution against the working directory's URI, which collapses
        // the dot segments. A "file:/" result is then turned back into a plain path. Other paths
        // are used as written.
        String path = replaceSystemParameters(location);
        if (path.indexOf(FILE_PARENT) != -1) {
            URI resolved = new File(FILE_CURRENT).toURI().resolve(path);
            path = resolved.toString();
            if (path.startsWith(FILE_PROTOCOL)) {
                path = new File(resolved).getPath();
            }
        }
        return new File(path);
    }

    // Replaces each {%name%} with the system property name, or with an empty string when it is
    // unset, so "{%user.dir%}/conf" becomes the working directory followed by "/conf". When the
    // text has no begin token the original string is returned and no builder is made.
    public static String replaceSystemParameters(String s) {
        StringBuilder sb = null;
        int prev = 0;
        for (int tb; (tb = s.indexOf(SYSTEM_PARAMETER_TOKEN_BEGIN, prev)) != -1; ) {
            if (sb == null) sb = new StringBuilder(s.length() + 64);
            sb.append(s.subSequence(prev, tb));
            // The end token is searched for after the begin token; each begin token needs a
            // matching end token, since substring is given the index this search returns.
            int te = s.indexOf(SYSTEM_PARAMETER_TOKEN_END, tb + SYSTEM_PARAMETER_TOKEN_BEGIN.length());
            sb.append(System.getProperty(s.substring(
                    tb + SYSTEM_PARAMETER_TOKEN_BEGIN.length(),
                    te),
                    ""));
            // Scanning resumes after the end token in the input, so a property value that itself
            // contains {% is not expanded again.
            prev = te + SYSTEM_PARAMETER_TOKEN_END.length();
        }
        if (sb != null) {
            sb.append(s.substring(prev));
        }
        return sb != null ? sb.toString() : s;
    }

    // matches() requires the whole name to fit the pattern, so "txt" does not accept "a.txt" but
    // ".*\.txt" does. The pattern is compiled once and shared by every accept call.
    public static FilenameFilter regexFilenameFilter(final String regex) {
        final Pattern pattern = Pattern.compile(regex);
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return pattern.matcher(name).matches();
            }
        };
    }

    public static String getFormat(String resourceUri, String defaultFormat) {
        String uri = resourceUri;
        String format = defaultFormat;
        // Takes the text after the last dot anywhere in the string, directory names included:
        // "conf.d/app" yields "d/app". With no dot, defaultFormat is returned.
        int pos = uri.lastIndexOf('.');
        if (pos != -1) {
            format = uri.substring(pos + 1);
        }
        return format;
    }

    public static String getResource(String fileName, String extension) {
        // Appends the extension only when the name has no dot: "app" with "xml" gives "app.xml",
        // while "app.json" is returned as it is.
        return getFormat(fileName, null) == null ? fileName + '.' + extension : fileName;
    }

    public static void mkdirsOrFail(File dir) throws IOException {
        // An existing path passes even when it is a file rather than a directory.
        if (!dir.exists() && !dir.mkdirs())
            throw new IOException("Failed to created directory " + dir.getAbsolutePath());
    }

    // A String is taken as a resource location and a File as a file to open; both go through the
    // quiet helpers, so null may come back. Any other type, null included, raises
    // IllegalArgumentException.
    public static InputStream getResourceInputStream(Object resource) {
        InputStream is;
        if (resource instanceof String) {
            is = getResourceStreamQuiet((String) resource);
        } else if (resource instanceof File) {
            is = bufferedInputQuiet((File) resource);
        } else {
            throw new IllegalArgumentException("Unexpected source: " + resource);
        }
        return is;
    }

    public static String getRelativePath(File parent, File child) {
        URI pu = parent.toURI();
        URI pc = child.toURI();
        // For parent /a/ and child /a/b/c.txt the result is "b/c.txt". File.toURI ends with '/'
        // only when the file is an existing directory, and when child is not under parent
        // relativize returns the child URI, so the result is then its absolute path.
        URI relativize = pu.relativize(pc);
        return relativize.getPath();
    }

    public static void writeToFile(String output, String text) throws IOException {
        // output goes through getFile, so placeholders and "../" are expanded; an existing file is
        // overwritten.
        BufferedWriter bw = bufferedWriter(getFile(output));
        try {
            bw.write(text);
        } finally {
            safeClose(bw);
        }
    }

    // Appends by reading the whole file and writing it back. Existing lines are rewritten with
    // '\n' endings, so "\r\n" files change their line breaks, and text is added without a trailing
    // newline. If the file cannot be read, the failure is printed and the file is written with
    // text only.
    public static void appendToFile(String output, String text) throws IOException {
        String[] ps = StringHelper.EMPTY_STRING_ARRAY;
        try {
            ps = readFile(getFile(output).getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        BufferedWriter bw = bufferedWriter(getFile(output));
        try {
            for (String s : ps) {
                bw.write(s);
                bw.write('\n');
            }
            bw.write(text);
        } finally {
            safeClose(bw);
        }
    }

    // Failure to open or write is printed, not thrown; once the writer exists it is closed in
    // either case.
    public static void writeToFileQuiet(final File output, final String text) {
        BufferedWriter bw;
        try {
            bw = bufferedWriter(output);
            try {
                bw.write(text);
            } finally {
                safeClose(bw);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeToFileQuiet(String output, final String text) {
        try {
            writeToFile(output, text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeToFile(String output, String[] text) throws IOException {
        writeToFile(output, text, "\r\n");
    }

    // Writes every element followed by newLine, the last one included, so {"a","b"} with "\r\n"
    // becomes "a\r\nb\r\n". The last element is read by index, so text must have at least one
    // element.
    public static void writeToFile(String output, String[] text, String newLine) throws IOException {
        BufferedWriter bw = bufferedWriter(getFile(output));
        try {
            for (int i = 0, end = text.length - 1; i < end; i++) {
                bw.write(text[i]);
                bw.write(newLine);
            }
            bw.write(text[text.length - 1]);
            bw.write(newLine);
        } finally {
            safeClose(bw);
        }
    }

    public static void writeToFile(String output, byte[] data) throws IOException {
        writeToFile(getFile(output), data);
    }

    public static void writeToFileQuiet(final File output, final byte[] data) {
        try {
            writeToFile(output, data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Creates or truncates the file; the buffered stream is flushed when closed in the finally
    // block.
    public static void writeToFile(final File output, final byte[] data) throws FileNotFoundException, IOException {
        BufferedOutputStream bos = buffered(new FileOutputStream(output));
        try {
            bos.write(data);
        } finally {
            safeClose(bos);
        }
    }

    public static void writeToFile(final String output, final byte[] data, int offset, int length) throws IOException {
        BufferedOutputStream bos = buffered(new FileOutputStream(getFile(output)));
        try {
            // write checks offset and length against the bounds of data.
            bos.write(data, offset, length);
        } finally {
            safeClose(bos);
        }
    }

    // Parses properties text from reader into result, creating a new Properties when result is
    // null so that an existing one can be filled. A later duplicate key replaces the earlier
    // value, and the reader is not closed. Each logical line from LineReader is split in two
    // passes: the first finds where the key ends, the second skips the gap before the value.
    public static Properties loadProperties(Reader reader, Properties result) throws IOException {

        if (result == null) {
            result = new Properties();
        }
        LineReader lineReader = new LineReader(reader);
        // Scratch buffer shared by every loadConvert call in this parse.
        char[] convtBuf = new char[1024];
        int limit;
        int keyLen;
        int valueStart;
        char c;
        boolean hasSep;
        boolean precedingBackslash;
        while ((limit = lineReader.readLine()) >= 0) {

            c = 0;
            keyLen = 0;
            valueStart = limit;
            hasSep = false;
            precedingBackslash = false;
            while (keyLen < limit) {
                c = lineReader.lineBuf[keyLen];
                // The key ends at the first unescaped '=', ':' or whitespace. A backslash toggles
                // precedingBackslash, so in a\=b the '=' is escaped and stays in the key, while in
                // a\\=b the two backslashes cancel and '=' ends the key.
                if ((c == '=' || c == ':') && !precedingBackslash) {
                    valueStart = keyLen + 1; // skip the separator
                    hasSep = true;
                    break;
                } else if ((c == ' ' || c == '\t' || c == '\f') && !precedingBackslash) {
                    valueStart = keyLen + 1; // skip whitespace
                    break;
                }
                if (c == '\\') {
                    precedingBackslash = !precedingBackslash;
                } else {
                    precedingBackslash = false;
                }
                keyLen++;
            }
            // Skips whitespace before the value and at most one '=' or ':' when the key was ended
            // by whitespace. Example "a = b": the key stops at the space, this loop skips the
            // space, the '=' and the next space, and the value is "b". In "a:b=c" the value is
            // "b=c".
            while (valueStart < limit) {
                c = lineReader.lineBuf[valueStart];
                if (c != ' ' && c != '\t' && c != '\f') {
                    if (!hasSep && (c == '=' || c == ':')) {
                        hasSep = true;
                    } else {
                        break;
                    }
                }
                valueStart++;
            }
            // Escapes are removed only now, after the boundaries were found on the raw text.
            String key = loadConvert(lineReader.lineBuf, 0, keyLen, convtBuf);
            String value = loadConvert(lineReader.lineBuf, valueStart, limit - valueStart, convtBuf);
            result.put(key, value);
        }

        return result;
    }

    private static String loadConvert(char[] in, int off, int len, char[] convtBuf) {

        if (convtBuf.length < len) {
            // Doubles the needed length; if that overflows to a negative int, Integer.MAX_VALUE is
            // used.
            int newLen = len * 2;
            if (newLen < 0) {
                newLen = Integer.MAX_VALUE;
            }
            convtBuf = new char[newLen];
        }
        char aChar;
        char[] out = convtBuf;
        int outLen = 0;
        int end = off + len;
        while (off < end) {
            aChar = in[off++];
            if (aChar == '\\') {
                aChar = in[off++];
                if (aChar == 'u') {
                    // Read the xxxx
                    int value = 0;
                    for (int i = 0; i < 4; i++) {
                        aChar = in[off++];
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + aChar - '0';
                                break;

                            default:
                                switch (aChar) {
                                    case 'A':
                                    case 'B':
                                    case 'C':
                                    case 'D':
                                    case 'E':
                                    case 'F':
                                        value = (value << 4) + 10 + aChar - 'A';
                                        break;
                                    default:
                                        switch (aChar) {
                                            case 'a':
                                            case 'b':
                                            case 'c':
                                            case 'd':
                                            case 'e':
                                            case 'f':
                                                value = (value << 4) + 10 + aChar - 'a';
                                                break;
                                            default:
                                                // Any non-hex char among the four digits raises
                                                // IllegalArgumentException, which loadProperties
                                                // does not catch.
                                                throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
                                        }

                                }

                        }

                    }
                    out[outLen++] = (char) value;
                } else {
                    if (aChar == 't') aChar = '\t';
                    else if (aChar == 'r') aChar = '\r';
                    else if (aChar == 'n') aChar = '\n';
                    else if (aChar == 'f') aChar = '\f';
                    out[outLen++] = aChar;
                }
            } else {
                out[outLen++] = aChar;
            }

        }
        return new String(out, 0, outLen);
    }

    public static Properties loadProperties(Reader reader) throws IOException {
        return loadProperties(reader, null);
    }

    // Convenience for inline text; a failure goes to LangHelper.throwRuntime with the source text
    // in the message, and null is returned only if that call returns.
    public static Properties loadProperties(String source) {
        Properties result = null;
        try {
            result = loadProperties(new StringReader(source), null);
        } catch (Exception e) {
            LangHelper.throwRuntime("Failed to load properties from text: " + source, e);
        }
        return result;
    }

    public static void setSystemProperties(Properties properties, boolean override) {
        Set<Object> keys = properties.keySet();
        for (Object key : keys) {
            // Without override, a property that already has a value keeps it; with override every
            // entry is set.
            if (!override && System.getProperty((String) key) != null)
                continue;
            System.setProperty((String) key, properties.getProperty((String) key));
        }
    }

    // Both failures are rethrown as RuntimeException carrying only the original message, not the
    // cause.
    public static InputStream getUrlStream(String urlStr) {
        InputStream in;
        try {
            URL url = new URL(urlStr);
            in = url.openConnection().getInputStream();
        } catch (MalformedURLException e) {
            throw new RuntimeException(e.getMessage());
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
        return in;
    }

    public static File[] getFiles(String path, FilenameFilter filter) {
        String filePath = null;
        File srcDir;
        try {
            // path is resolved through IOHelper.class, so a name without a leading '/' is relative
            // to this class's package, and it must name an existing resource. The URL path is
            // decoded so "%20" becomes a space; '+' is escaped first so it survives decoding.
            filePath = URLDecoder.decode(IOHelper.class.getResource(path).getPath().replace("+", "%2B"),
                    "UTF-8");

            srcDir = new File(filePath);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only satisfies the checked
            // exception.
            LangHelper.throwNotAllowed();
            return null;
        }
        // listFiles returns null when the resource is not a directory; a null filter lists every
        // entry.
        return srcDir.listFiles(filter);
    }

    public static File getFile(String path, String fname) {
        // Names are compared ignoring case; null is returned when none matches.
        File[] files = getFiles(path, (FilenameFilter) null);
        for (File f : files) {
            if (f.getName().equalsIgnoreCase(fname))
                return f;
        }
        return null;
    }

    public static File[] getFiles(String path, String ext) {
        return getFiles(path, new ExtensionFilter(ext));
    }

    @SuppressWarnings({"ConstantConditions"})
    public static File getClasspathFile(Class<?> clazz, String resource) {
        try {
            // Only resources backed by plain files convert; a URI that is not a hierarchical file:
            // URI, such as one inside a jar, makes new File throw, which is printed and gives
            // null.
            URL url = clazz.getClassLoader().getResource(resource);
            if (url != null)
                return new File(url.toURI());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class ExtensionFilter implements FilenameFilter {
        String ext;

        public ExtensionFilter(String ext) {
            // Lower-cased with a leading dot, so ExtensionFilter("TXT") accepts "A.txt" but not
            // "atxt".
            this.ext = '.' + ext.toLowerCase();
        }

        @Override
        public boolean accept(File f, String name) {
            return name.toLowerCase().endsWith(ext);
        }

    }

    /**
     * Reads logical lines of a properties source: skips blank and comment lines,
     * strips leading whitespace and joins lines continued with a trailing backslash.
     */
    static class LineReader {
        /**
         * Holds the current logical line; readLine returns its length and the caller reads only
         * that many chars. It doubles when full.
         */
        char[] lineBuf = new char[1024];
        /**
         * inLimit is the number of valid chars from the last read and inOff the next one to take;
         * both persist between readLine calls, so input read ahead is kept for the next line.
         */
        int inLimit = 0;
        int inOff = 0;
        /**
         * Each constructor sets only one of inStream and reader, and readLine picks its source by
         * checking inStream for null.
         */
        InputStream inStream;
        byte[] inByteBuf;
        Reader reader;
        char[] inCharBuf;

        public LineReader(InputStream inStream) {
            this.inStream = inStream;
            inByteBuf = new byte[8192];
        }

        public LineReader(Reader reader) {
            this.reader = reader;
            inCharBuf = new char[8192];
        }

        /**
         * Reads the next logical line into lineBuf.
         *
         * @return Line length, or -1 at the end of input.
         * @throws IOException If failed.
         */
        int readLine() throws IOException {
            // skipWhiteSpace drops leading blanks of each physical line, isNewLine marks that the
            // next char decides whether the line is a comment, appendedLineBegin marks the start
            // of a continuation line, and skipLF swallows the '\n' of a "\r\n" after a
            // continuation.
            int len = 0;
            boolean skipWhiteSpace = true;
            boolean isCommentLine = false;
            boolean isNewLine = true;
            boolean appendedLineBegin = false;
            boolean precedingBackslash = false;
            boolean skipLF = false;

            while (true) {
                if (inOff >= inLimit) {
                    inLimit = inStream == null ? reader.read(inCharBuf) : inStream.read(inByteBuf);
                    inOff = 0;
                    // At end of input a pending non-comment line is returned; otherwise -1 tells
                    // loadProperties to stop.
                    if (inLimit <= 0) {
                        if (len != 0 && !isCommentLine) {
                            return len;
                        }
                        return -1;
                    }
                }
                char c;
                if (inStream != null) {
                    // Bytes become chars 0 to 255 by masking with 0xff, which is ISO-8859-1.
                    c = (char) (inByteBuf[inOff++] & 0xff);
                } else {
                    c = inCharBuf[inOff++];
                }
                if (skipLF) {
                    skipLF = false;
                    if (c == '\n') {
                        continue;
                    }
                }
                if (skipWhiteSpace) {
                    // Blank physical lines are skipped here as well, since their line breaks count
                    // as leading whitespace. On a continuation line a break is not skipped, so an
                    // empty line after a trailing backslash ends the logical line.
                    if (c == ' ' || c == '\t' || c == '\f' || !appendedLineBegin && (c == '\r' || c == '\n')) {
                        continue;
                    }
                    skipWhiteSpace = false;
                    appendedLineBegin = false;
                }
                if (isNewLine) {
                    isNewLine = false;
                    // Only the first non-blank char of a logical line is checked, so '#' or '!'
                    // after text, or at the start of a continuation line, is ordinary text.
                    if (c == '#' || c == '!') {
                        isCommentLine = true;
                        continue;
                    }
                }
                if (c != '\n' && c != '\r') {
                    lineBuf[len++] = c;
                    // The array grows as soon as it fills, so the next char always has room.
                    if (len == lineBuf.length) {
                        int newLength = lineBuf.length * 2;
                        if (newLength < 0) {
                            newLength = Integer.MAX_VALUE;
                        }
                        char[] buf = new char[newLength];
                        System.arraycopy(lineBuf, 0, buf, 0, lineBuf.length);
                        lineBuf = buf;
                    }
                    if (c == '\\') {
                        precedingBackslash = !precedingBackslash;
                    } else {
                        precedingBackslash = false;
                    }
                } else {
                    // end of a physical line
                    if (isCommentLine || len == 0) {
                        isCommentLine = false;
                        isNewLine = true;
                        skipWhiteSpace = true;
                        len = 0;
                        continue;
                    }
                    // Refills the buffer so that input ending right after the line break is seen
                    // here; the line read so far is then returned, a trailing backslash included.
                    if (inOff >= inLimit) {
                        inLimit = inStream == null ? reader.read(inCharBuf) : inStream.read(inByteBuf);
                        inOff = 0;
                        if (inLimit <= 0) {
                            return len;
                        }
                    }
                    // A line ending in an odd number of backslashes continues: the last backslash
                    // is removed and leading whitespace of the next line is skipped, so "a=1,\"
                    // followed by "  2" gives "a=1,2".
                    if (precedingBackslash) {
                        // continuation line: drop the backslash and keep reading
                        len -= 1;
                        skipWhiteSpace = true;
                        appendedLineBegin = true;
                        precedingBackslash = false;
                        // After '\r', skipLF drops the next char if it is '\n', so "\r\n" counts
                        // as one break; it is needed because appendedLineBegin keeps the
                        // whitespace step from skipping that '\n'.
                        if (c == '\r') {
                            skipLF = true;
                        }
                    } else {
                        return len;
                    }
                }
            }
        }
    }

    // DataOutputStream that writes into its own ByteArrayOutputStream; multi-byte values are
    // written big-endian and toByteArray returns what has been written so far.
    public static class ByteArrayDataOutputStream extends DataOutputStream {

        /**
         * Kept so toByteArray can reach the buffer the superclass writes into.
         */
        private final ByteArrayOutputStream baos;

        /**
         * Constructor.
         */
        public ByteArrayDataOutputStream() {
            this(new ByteArrayOutputStream());
        }

        /**
         * Constructor.
         *
         * @param baos Byte array output stream.
         */
        public ByteArrayDataOutputStream(ByteArrayOutputStream baos) {
            super(baos);
            this.baos = baos;
        }

        /**
         * Gets stream byte array.
         *
         * @return Stream byte array.
         */
        public byte[] toByteArray() {
            // Returns a copy of the bytes written so far; later writes do not change it.
            // DataOutputStream passes each write straight through, so no flush is needed first.
            return baos.toByteArray();
        }

    }
}
