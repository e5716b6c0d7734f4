package cm.common.gdx;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class AaptHelperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aaptRemovesTheEntriesTheRulesMark() throws Exception {
		File apk = folder.newFile("example.apk");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		for (String name : new String[] {"AndroidManifest.xml", "res/layout/main.xml", "assets/notes.txt", "assets/keep.txt", "classes.dex"}) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write('x');
			zip.closeEntry();
		}
		zip.close();

		// rules: remove .*\.xml, remove assets/.*, keep assets/keep\.txt
		AaptHelper.main(new String[] {"aapt=aapt", "apk=" + apk.getPath(), "conf=classpath:tools/aapt-rules.txt"});
		// the tool only starts aapt
		for (ProcessHandle child : ProcessHandle.current().children().toArray(ProcessHandle[]::new)) {
			child.onExit().get(30, TimeUnit.SECONDS);
		}

		List<String> names = new ArrayList<>();
		ZipFile zipFile = new ZipFile(apk);
		for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
			names.add(entries.nextElement().getName());
		}
		zipFile.close();
		Collections.sort(names);
		assertEquals(Arrays.asList("AndroidManifest.xml", "assets/keep.txt", "classes.dex"), names);
	}
}
