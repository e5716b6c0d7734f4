/*
 * Receives text, with helpers to wrap a setter as a Callable or push one text to many setters.
 */
package cm.common.gdx.creation;

import cm.common.util.Callable;

public interface TextSetter {

    void setText(CharSequence text);

    public static class Methods {

        public static Callable.CP<String> getCallable(final TextSetter setter) {
            return new Callable.CP<String>() {
                @Override
                public void call(String text) {
                    setter.setText(text);
                }
            };
        }

        /**
         * Applies the same text to every setter in order; an empty list does nothing.
         */
        public static void setText(String text, TextSetter...setters) {
            for (TextSetter setter : setters) {
                setter.setText(text);
            }
        }

    }

}
