/*
 * Supplies text on demand, and can be wrapped as a Callable that returns it as a String.
 */
package cm.common.gdx.creation;

import cm.common.util.Callable;

public interface TextProvider {

    CharSequence getText();

    public static class Methods {

        public static Callable.CR<String> getCallable(final TextProvider provider) {
            return new Callable.CR<String>() {
                @Override
                public String call() {
                    // String.valueOf turns a null text into the string "null" rather than
                    // returning null.
                    return String.valueOf(provider.getText());
                }
            };
        }

    }

}
