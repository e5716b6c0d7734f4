/*
 * Builds and starts an aapt remove command that deletes chosen entries from an APK according to
 * keep/remove rules. Settings are parsed from command-line arguments into Properties and passed to
 * ReflectHelper.injectFields before the fields are read. Each line of the optional conf resource
 * becomes an instruction, and the built-in post rule is appended after them. For each zip entry
 * the last matching instruction decides, the default is keep, and only entries that end on remove
 * are added to the command.
 */
package cm.common.gdx;

import cm.common.util.io.IOHelper;
import cm.common.util.lang.LangHelper;
import cm.common.util.lang.StringHelper;
import cm.common.util.reflect.ReflectHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class AaptHelper {

	static final String AAPT_COMMAND_REMOVE = "remove";

	static final Instruction[] INSTRUCTIONS_PRE = {//
	new Instruction("remove .*\\.xml")//
			, new Instruction("remove system.properties")//
			, new Instruction("remove log.properties")//
	};

	static final Instruction[] INSTRUCTIONS_PRE_1 = {//
	new Instruction("remove system.properties")//
			, new Instruction("remove log.properties")//
	};

	static final Instruction[] INSTRUCTIONS_POST = {//
	new Instruction("keep AndroidManifest.xml")//
	};

	List<Instruction> instructions = new ArrayList<>();

	public String aapt;
	public String apk;
	public String conf;
	public String optional;

	public AaptHelper(Properties cfg) throws Exception {
		ReflectHelper.injectFields(this, cfg);

		out("Processing apk:" + apk);
		out("Using aapt:" + aapt);

		// add file based instructions
		if (!StringHelper.isEmpty(conf)) {
			out("Reading conf:" + conf);
			for (String line : IOHelper.readLines(IOHelper.getResourceReader(conf))) {
				instructions.add(new Instruction(line));
			}
		}

		// add post instructions
		instructions.addAll(toList(INSTRUCTIONS_POST));

		// execute command
		List<String> commands = new ArrayList<>();
		// The command is the aapt path, then the remove subcommand, then the apk path, followed by
		// one argument for each entry name to delete.
		commands.add(aapt);
		commands.add(AAPT_COMMAND_REMOVE);
		commands.add(apk);
		for (ZipEntry entry : listZipEntries(IOHelper.getFile(apk))) {
			Command command = Command.keep;
			// Instructions are checked in list order and a later match overrides an earlier one.
			// Because the post rule is appended last, AndroidManifest.xml always ends as keep.
			for (Instruction instruction : instructions) {
				if (instruction.filter.accept(entry.getName())) {
					command = instruction.command;
				}
			}
			if (command == Command.remove) {
				commands.add(entry.getName());
			}
		}
		out("Executing command: " + commands);
		// The process is started but not waited for and its output is not read, so the constructor
		// returns once aapt has been launched.
		Runtime.getRuntime().exec(toArray(String.class, commands));
	}

	public <T> ArrayList<T> toList(T... array) {
		ArrayList<T> result = new ArrayList<>(array.length);
		for (int i = 0; i < array.length; i++) {
			result.add(array[i]);
		}
		return result;
	}

	public <T> T[] toArray(Class<T> objectArrayClass, List<T> list) {
		T[] result = null;
		if (list != null) {
			// Array.newInstance creates a real T[], so the result can be passed to exec as a
			// String[]. A null list yields null.
			result = (T[]) Array.newInstance(objectArrayClass, list.size());
			for (int i = 0, size = list.size(); i < size; i++) {
				result[i] = list.get(i);
			}
		}
		return result;
	}

	public void listZipEntries(File file, Filter<ZipEntry> filterZipEntry, List<ZipEntry> result) throws ZipException, IOException {
		ZipFile zipFile = new ZipFile(file);
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			// A null filter accepts every entry, and a null result list drops the accepted
			// entries.
			if (filterZipEntry == null || filterZipEntry.accept(entry)) {
				if (result != null) {
					result.add(entry);
				}
			}
		}
		zipFile.close();
	}

	public List<ZipEntry> listZipEntries(File file, Filter<ZipEntry> filterZipEntry) throws ZipException, IOException {
		List<ZipEntry> result = new ArrayList<ZipEntry>();
		listZipEntries(file, filterZipEntry, result);
		return result;
	}

	public List<ZipEntry> listZipEntries(File file) throws ZipException, IOException {
		return listZipEntries(file, null);
	}

	public static void main(String[] args) {
		try {
			Properties properties = parseCommandLineArgs(args);
			new AaptHelper(properties);
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
		}
	}

	public static Properties parseCommandLineArgs(String[] args) {
		StringBuilder sb = new StringBuilder();
		for (String arg : args) {
			// Backslashes are doubled so that Properties-style escaping turns them back into
			// single ones, letting a path like C:\a.apk survive. Each argument becomes its own
			// line, for example apk=C:\a.apk.
			sb.append(arg.replace("\\", "\\\\"));
			sb.append("\r\n");
		}
		return IOHelper.loadProperties(sb.toString());
	}

	private static void out(String s) {
		System.out.println(s);
	}

	public interface Filter<E> {
		boolean accept(E e);

		public static class RegexStringFilter implements Filter<String> {
			private Pattern pattern;
			private boolean negate;

			public RegexStringFilter(String expression, boolean negate) {
				this.pattern = Pattern.compile(expression);
				this.negate = negate;
			}

			public RegexStringFilter(String expression) {
				this(expression, false);
			}

			public boolean accept(String s) {
				// matches() requires the whole entry name to match, so a pattern has to cover
				// directory prefixes, as .*\.xml does for res/a.xml.
				boolean result = this.pattern.matcher(s).matches();
				if (negate) {
					result = !result;
				}
				return result;
			}
		}
	}

	enum Command {
		keep, remove
	}

	static class Instruction {
		Command command;
		Filter<String> filter;

		public Instruction(String line) {
			// The command word ends at the first space and the rest of the line is the regex. A
			// line without a space makes substring throw, and an unknown command word makes
			// valueOf throw IllegalArgumentException.
			int idx = line.indexOf(' ');
			this.command = Command.valueOf(line.substring(0, idx));
			this.filter = new Filter.RegexStringFilter(line.substring(idx + 1));
		}
	}

}
