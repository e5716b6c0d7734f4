package cm.common.gdx;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class RetraceHelperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mappedClassesTakeTheirNewNamesOthersAndBlankLinesStay() throws Exception {
		File out = new File(folder.getRoot(), "maindex-classes.txt");

		RetraceHelper.main(new String[] {resource("retrace-mapping.txt"), resource("maindex-classes.txt"), out.getPath()});

		assertEquals(Arrays.asList("a/a/b.class", "", "a/b/c.class", "android/support/multidex/MultiDex.class"),
				Files.readAllLines(out.toPath()));
	}

	private String resource(String name) throws Exception {
		return new File(getClass().getResource("/tools/" + name).toURI()).getPath();
	}
}
