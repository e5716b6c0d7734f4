/*
 * Second text callback, so one class can take two separate texts.
 */
package cm.common.gdx.creation;

public interface TextSetter2 {

    void setText2(CharSequence text);

}
