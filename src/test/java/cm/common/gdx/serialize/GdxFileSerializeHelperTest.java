/*
 * JUnit tests for the key-value stores that serialize to files. The files are "test34.bin" and
 * "etest34.bin", and the tests install a desktop JavaFiles when no libGDX backend has set
 * Gdx.files. Tests store values and flush, then build a fresh instance that reloads from disk and
 * assert what it finds. Other tests check the updated flag that wrapper stores keep. Test objects
 * are filled with generated field values through ReflectCreator.reflectFill, and getStorage
 * registers custom mappings so those classes can be written. The tests share the same file names,
 * so each one clears the store or deletes its file to avoid seeing data from another test.
 */
package cm.common.gdx.serialize;

import cm.common.serialize.AbstractSerializeStorable;
import cm.common.serialize.AbstractStorableWrapper;
import cm.common.serialize.ByteArrayTestStorableWrapper;
import cm.common.serialize.CompareBinaryStorableWrapper;
import cm.common.serialize.EnumStorable;
import cm.common.serialize.HashCodeUpdateStorableWrapper;
import cm.common.util.array.ArrayUtils;
import cm.common.util.lang.LangHelper;
import cm.common.util.reflect.ReflectCreator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.utils.JavaFiles;
import com.telrilin.engine.CarStatistic;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.game.PlayerCarSetting2;
import com.telrilin.engine.view.PlayerStatisticData;

import org.junit.Assert;
import org.junit.Test;

public class GdxFileSerializeHelperTest {

  @Test
  public void testPlayerDataVariables() {
    testClass(PlayerCarSetting2.class);
    testClass(PlayerDataVariables2.class);
  }

  private void testClass(Class<?> clazz) {
    // Creates an instance of clazz with generated field values. Its mapping was registered in
    // getStorage.
    Object object = ReflectCreator.reflectFill(clazz);

    // The key "etest3" becomes the file "etest34.bin", apart from the "test34.bin" used by the
    // other tests.
    AbstractSerializeStorable<TestKeys> instance = getStorage(EnumStorable.class, "etest3");
    instance.getSerializer().delete();

    // Chains three layers: the byte-array test wrapper around the hash-code wrapper around the
    // store.
    ByteArrayTestStorableWrapper<TestKeys> wrapper = new ByteArrayTestStorableWrapper<TestKeys>(new HashCodeUpdateStorableWrapper<TestKeys>(instance, TestKeys.class));
    wrapper.load();

    // fill
    System.out.println("GdxFileSerializeHelperTest.testClass(1) " + wrapper.debugContent());
    wrapper.putValue(TestKeys.Key1, object);
    System.out.println("GdxFileSerializeHelperTest.testClass(2) " + wrapper.debugContent());

    // modify
    for (int i = 0; i < 50; i++) {
      System.out.println("GdxFileSerializeHelperTest.testClass(3 _ " + i + ") " + wrapper.debugContent());
      ReflectCreator.reflectFill(object);
      System.out.println("GdxFileSerializeHelperTest.testClass(4 _ " + i + ") " + wrapper.debugContent());

      try {
        wrapper.flush();
        System.out.println("GdxFileSerializeHelperTest.testClass(5 _ " + i + ") " + wrapper.debugContent());
      } catch (Exception e) {
        e.printStackTrace();
        LangHelper.throwRuntime("", e);
      }
    }
  }

  @Test
  public void testLoad() {
    AbstractSerializeStorable<TestKeys> instance = getTestInstance(EnumStorable.class);
    // Removes data left by earlier runs so the first read starts empty.
    deleteStorage(instance);

    instance.putValue(TestKeys.Key1, 1);
    instance.flush();

    // A new instance reads the file again, so this assertion proves that flush persisted Key1.
    AbstractSerializeStorable<TestKeys> instance2 = getTestInstance(EnumStorable.class);
    Assert.assertTrue(instance2.getValue(TestKeys.Key1, Integer.class) == 1);
    Integer value = instance2.getValue(TestKeys.Key2, Integer.class);
    // Key2 was never stored, so the default 0 comes back, not 1.
    Integer value1 = instance2.getValue(TestKeys.Key2, 0);
    Assert.assertTrue(value == null);
    Assert.assertTrue(value1 != 1);
    deleteStorage(instance);

    // After deleteStorage, a freshly loaded store must not see Key1.
    AbstractSerializeStorable<TestKeys> instance3 = getTestInstance(EnumStorable.class);
    value = instance3.getValue(TestKeys.Key1, Integer.class);
    Assert.assertTrue(value == null);
    Assert.assertFalse(Integer.valueOf(1).equals(value));

    // A second read still finds null.
    value = instance3.getValue(TestKeys.Key1, Integer.class);
    Assert.assertTrue(value == null);
    Assert.assertFalse(Integer.valueOf(1).equals(value));
    deleteStorage(instance);

    AbstractSerializeStorable<TestKeys> instance4 = getTestInstance(EnumStorable.class);
    putAssertKey(instance4, TestKeys.Key1);
    putAssertKey(instance4, TestKeys.Key2);

    // Removing the same key twice must not throw.
    instance4.remove(TestKeys.Key2);
    instance4.remove(TestKeys.Key2);
    instance4.flush();

    // Reloading shows that the remove was persisted: Key1 holds 1 and Key2 is gone.
    instance4 = getTestInstance(EnumStorable.class);
    assertKeyTrue(instance4, TestKeys.Key1);
    assertKeyFalse(instance4, TestKeys.Key2);

    deleteStorage(instance);
  }

  @Test
  public void testHashCodeUpdateStorableWrapper() {
    testWrapStorage(CompareBinaryStorableWrapper.class, EnumStorable.class);
    testWrapStorage(HashCodeUpdateStorableWrapper.class, EnumStorable.class);
    testWrapStorage(ByteArrayTestStorableWrapper.class, EnumStorable.class);

    // Runs a separate check that in-place mutation without putValue makes flush throw.
    testByteArrayTestStorage(getWrappedTestInstance(ByteArrayTestStorableWrapper.class, EnumStorable.class));

    AbstractSerializeStorable<TestKeys> instance = getWrappedTestInstance(HashCodeUpdateStorableWrapper.class, EnumStorable.class);
    // Stacks the byte-array test wrapper on top of the hash-code wrapper.
    testWrapStorage(new ByteArrayTestStorableWrapper<TestKeys>(instance));
  }

  private void testWrapStorage(Class<? extends AbstractStorableWrapper> wrapClass, Class<? extends AbstractSerializeStorable> clazz) {
    testWrapStorage(getWrappedTestInstance(wrapClass, clazz));
  }

  private void testWrapStorage(AbstractSerializeStorable<TestKeys> instance) {
    TestHashCodeClass thcc = ReflectCreator.reflectFill(TestHashCodeClass.class);
    instance.putValue(TestKeys.Key1, thcc);
    instance.flush();
    // A flush must clear the updated flag.
    assertV(!instance.isUpdatedFlag());

    boolean hasWrap = instance instanceof HashCodeUpdateStorableWrapper;
    // check without modify one
    if (!hasWrap) {
      instance.clear();
      instance.flush();
    }

    ReflectCreator.reflectFill(thcc);
    instance.putValue(TestKeys.Key1, thcc);
    instance.putValue(TestKeys.Key1, thcc);
    // Putting a mutated object counts as an update even when the same reference is stored.
    assertV(instance.isUpdatedFlag());

    instance.flush();

    if (hasWrap) {
      // Only the hash-code wrapper can detect an in-place change with no putValue, through
      // checkHashChange.
      ReflectCreator.reflectFill(thcc);
      System.out.println("GdxFileSerializeHelperTest.enclosing_method(2) " + instance);
      ((HashCodeUpdateStorableWrapper) instance).checkHashChange();
      assertV(instance.isUpdatedFlag());
    }

    // Storing null also counts as an update.
    instance.putValue(TestKeys.Key1, null);
    assertV(instance.isUpdatedFlag());
    instance.remove(TestKeys.Key1);
    assertV(instance.isUpdatedFlag()); // remove modify state too
    instance.flush();
    assertV(!instance.isUpdatedFlag());

    deleteStorage(instance);
    System.out.println("GdxFileSerializeHelperTest.enclosing_method(3) " + instance);
    System.out.println("GdxFileSerializeHelperTest.enclosing_method(4) " + instance.isUpdatedFlag());
  }

  private void testByteArrayTestStorage(AbstractSerializeStorable<TestKeys> instance) {
    assertV(instance instanceof ByteArrayTestStorableWrapper);
    deleteStorage(instance);

    TestHashCodeClass o = ReflectCreator.reflectFill(TestHashCodeClass.class);
    instance.putValue(TestKeys.Key1, o);
    instance.flush();

    ReflectCreator.reflectFill(o);
    // If flush returns normally, assertV(false) throws an AssertionError, which is an Error, so
    // the empty catch of Exception doesn't swallow it and the test fails.
    try {
      instance.flush();
      assertV(false);
    } catch (Exception e) {
    }

    instance.clear();
    instance.flush();
  }

  private void assertV(boolean status) {
    Assert.assertTrue(status);
  }

  private void putAssertKey(AbstractSerializeStorable<TestKeys> instance2, TestKeys key) {
    // Stores ordinal + 1, so Key1 holds 1 and Key2 holds 2. Both are non-zero, which keeps them
    // apart from a getValue default of 0.
    instance2.putValue(key, key.ordinal() + 1);
  }

  private void assertKeyTrue(AbstractSerializeStorable<TestKeys> instance2, TestKeys key) {
    Assert.assertTrue(Integer.valueOf(key.ordinal() + 1).equals(instance2.getInteger(key)));
  }

  private void assertKeyFalse(AbstractSerializeStorable<TestKeys> instance2, TestKeys key) {
    Assert.assertFalse(Integer.valueOf(key.ordinal() + 1).equals(instance2.getInteger(key)));
  }

  private void deleteStorage(AbstractSerializeStorable<TestKeys> instance2) {
    // Writes an empty store before asking the serializer to delete the file.
    instance2.clear();
    instance2.flush();
    instance2.getSerializer().delete();
  }

  @Test
  public void testSave() {
    AbstractSerializeStorable<TestKeys> instance = getTestInstance(EnumStorable.class);
    deleteStorage(instance);

    instance.putValue(TestKeys.Key1, 1);
    instance.flush();

    // The second flush must keep the Key1 that the first flush wrote.
    instance.putValue(TestKeys.Key2, 2);
    instance.flush();

    AbstractSerializeStorable<TestKeys> instance2 = getTestInstance(EnumStorable.class);
    Assert.assertTrue(instance2.getValue(TestKeys.Key1, 0) == 1);
    Assert.assertTrue(instance2.getValue(TestKeys.Key2, 0) == 2);
  }

  public AbstractStorableWrapper<TestKeys> getWrappedTestInstance(Class<? extends AbstractStorableWrapper> wrapClass, Class<? extends AbstractSerializeStorable> clazz) {
    AbstractSerializeStorable<TestKeys> instance;
    instance = getTestInstance(clazz);
    AbstractStorableWrapper<TestKeys> wrapper;
    try {
      // Tries a (storable, Class) constructor first and falls back to a (storable) constructor
      // when that fails.
      wrapper = ReflectCreator.newInstance(wrapClass, ArrayUtils.array(AbstractSerializeStorable.class, Class.class), instance, TestKeys.class);
    } catch (Exception e) {
      wrapper = ReflectCreator.newInstance(wrapClass, ArrayUtils.array(AbstractSerializeStorable.class), instance);
    }
    wrapper.load();
    return wrapper;
  }

  public AbstractSerializeStorable getTestInstance(Class<? extends AbstractSerializeStorable> clazz) {
    AbstractSerializeStorable instance = getStorage(clazz);
    instance.load();
    return instance;
  }

  private AbstractSerializeStorable getStorage(Class<? extends AbstractSerializeStorable> clazz) {
    return getStorage(clazz, "test3");
  }

  private AbstractSerializeStorable getStorage(Class<? extends AbstractSerializeStorable> clazz, String key) {
    // Installs JavaFiles only when no libGDX backend has set Gdx.files, which lets the tests run
    // without an application.
    if (Gdx.files == null) {
      Gdx.files = new JavaFiles();
    }
    // The file name is key + "4.bin", e.g. "test34.bin". The second argument is passed as the
    // crypt key.
    AbstractSerializeStorable instance2 = ReflectCreator.newInstance(clazz, key + "4.bin", "CRYPT_KEY_PLACEHOLDER");
    instance2.setCustomMapping(new TestHashCodeClass.TestHashCodeClassMapping(), PlayerCarSetting.mapping, PlayerStatisticData.mapping, CarStatistic.mapping, PlayerDataVariables2.mapping);
    return instance2;
  }

  private enum TestKeys {Key1, Key2, Key3}


}
