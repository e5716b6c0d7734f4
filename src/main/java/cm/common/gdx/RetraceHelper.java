/*
 * Command-line tool that renames entries in a list of class-file paths; the arguments are the
 * mapping path, input list and output list. Mapping lines ending in a colon fill a map from the
 * name left of the arrow to the name right of it. Each input path is turned into a dotted name,
 * looked up and written back as a path.
 */
package cm.common.gdx;

import cm.common.util.lang.StringHelper;

import com.badlogic.gdx.utils.ObjectMap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;

public class RetraceHelper {
	
	/** proguard retrace */
	public static void main(String[] arg) {
		new RetraceHelper().retrace(arg);
	}

	private void retrace(String[] arg) {
		System.out.println("START PROGUARD RETRACE");
		String proguardMappingPath = arg[0];
		String inputMaidDexClassListPath = arg[1];
		String outputMaidDexClassListPath = arg[2];
		System.out.println("RetraceHelper.proguardMappingPath " + proguardMappingPath);
		System.out.println("RetraceHelper.inputMaidDexClassListPath " + inputMaidDexClassListPath);
		System.out.println("RetraceHelper.outputMaidDexClassListPath " + outputMaidDexClassListPath);

		ObjectMap<String, String> retrace = new ObjectMap<String, String>(1024 * 16);

		BufferedReader reader = null;
		BufferedWriter writer = null;
		try {
			File root = new File(proguardMappingPath);
			if (root.exists()) {
				BufferedReader r = new BufferedReader(new FileReader(root));
				String l = null;
				while ((l = r.readLine()) != null) {
					// For "a.b.C -> d.e:" the key is the text before the last '-' and the value
					// the text after the last '>' minus the colon.
					if (l.endsWith(":")) {
						String o = l.substring(0, l.lastIndexOf('-')).trim();
						String n = l.substring(l.lastIndexOf('>') + 1, l.length() - 1).trim();
						retrace.put(o, n);
					}
				}
				r.close();
			}
			reader = new BufferedReader(new FileReader(inputMaidDexClassListPath));
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(outputMaidDexClassListPath))));

			String l = null;
			while ((l = reader.readLine()) != null) {
				if (StringHelper.isEmpty(l) == false) {
					String clazz = l.replace(".class", "").replace('/', '.').trim();
					// a/b/C.class becomes a.b.C, maps to d.e and is written as d/e.class; unmapped
					// names, and all names when the mapping file is missing, pass through
					// unchanged.
					String re = retrace.get(clazz, clazz);
					re = re.replace('.', '/') + ".class";
					writer.write(re);
				}
				// Runs for blank lines too, so the output keeps the input's line count.
				writer.newLine();
			}
			System.out.println("RETRACE FINISHED");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (writer != null) {
					writer.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
