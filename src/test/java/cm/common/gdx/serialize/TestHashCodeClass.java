/*
 * A test value holding ints, a boolean, a list and two arrays. The hash-code wrapper tests mutate
 * it in place. equals and hashCode cover data, int1, int2, list and value, but not dataFloat. The
 * mapping writes int1, int2, value, data and list; dataFloat is not serialized and keeps its
 * initial values after a read.
 */
package cm.common.gdx.serialize;

import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;
import cm.common.serialize.SerializeHelper;
import cm.common.util.reflect.KeepClass;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

@KeepClass
public class TestHashCodeClass {
  public int int1;
  public int int2;
  boolean value;
  /**
   * Starts non-null so that read() can pass it to readList.
   */
  public ArrayList<String> list = new ArrayList<String>();
  public int[] data = {1, 2, 4, 5};
  public float[] dataFloat = {34, 2342, 3.423423E07F, 23};

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + Arrays.hashCode(data);
    result = prime * result + int1;
    result = prime * result + int2;
    result = prime * result + ((list == null) ? 0 : list.hashCode());
    // Uses the same constants as Boolean.hashCode: 1231 for true and 1237 for false.
    result = prime * result + (value ? 1231 : 1237);
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    TestHashCodeClass other = (TestHashCodeClass) obj;
    // Compares the arrays element by element, not by reference.
    if (!Arrays.equals(data, other.data)) return false;
    if (int1 != other.int1) return false;
    if (int2 != other.int2) return false;
    if (list == null) {
      if (other.list != null) return false;
    } else if (!list.equals(other.list)) return false;
    if (value != other.value) return false;
    return true;
  }

  public static class TestHashCodeClassMapping extends SerializeHelper.ClassMapping<TestHashCodeClass> {
    public TestHashCodeClassMapping() {
      super(TestHashCodeClass.class);
    }

    @Override
    public void write(TestHashCodeClass t, SerializeDataOutput output) throws IOException {
      output.writeInt(t.int1);
      output.writeInt(t.int2);
      output.writeBoolean(t.value);
      // Written as a single object, which read() casts back to int[].
      output.writeObject(t.data);
      output.writeList(t.list);
    }

    @Override
    public TestHashCodeClass read(SerializeDataInput input) throws IOException {
      TestHashCodeClass thcc = new TestHashCodeClass();
      thcc.int1 = input.readInt();
      thcc.int2 = input.readInt();
      thcc.value = input.readBoolean();
      thcc.data = (int[]) input.readObject();
      // Passes the freshly constructed empty list to readList to receive the elements.
      input.readList(thcc.list);
      return thcc;
    }
  }
}
