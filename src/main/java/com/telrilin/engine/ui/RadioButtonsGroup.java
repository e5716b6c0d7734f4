/*
 * Keeps a set of radio buttons in step: every member gets the same listener, and when one is
 * touched the listener checks that one and unchecks the rest.
 */
package com.telrilin.engine.ui;

import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Use for making radio buttons group.<br>
 */
public class RadioButtonsGroup implements Disposable {
    private List<RadioButton> members = new ArrayList<RadioButton>();

    /**
     * RadioButton.touchUp sets its own state to checked before notifying, so setChecked(true) on
     * the source changes nothing; with members A, B and C and a touch on B, A and C get false and
     * fade out their checked image.
     */
    private StateListener<RadioButton> stateListener = new StateListener<RadioButton>() {
        @Override
        public void stateChanged(RadioButton source) {
            for (RadioButton member : members) {
                member.setChecked(member == source);
            }
        }
    };

    public void addMember(RadioButton member) {
        if (member == null) //ignore
            return;
        member.addStateListener(stateListener);
        members.add(member);
    }

    public void addMembers (RadioButton... members) {
        if (members == null) {
            return;
        }
        for (RadioButton member : members) {
            addMember(member);
        }
    }

    public void addMembers (Collection<RadioButton> members) {
        if (members == null) {
            return;
        }
        for (RadioButton member : members) {
            addMember(member);
        }
    }

    /**
     * Detaching the listener first stops the removed button from unchecking the group; returns
     * false for null or for a button not in the list.
     */
    public boolean removeActor(RadioButton member) {
        if (member == null) //ignore
            return false;
        member.removeStateListener(stateListener);
        return members.remove(member);
    }

    public void clear() {
        members.clear();
    }

    public void hideAll() {
        for (RadioButton member : members) {
            member.setVisible(false);
        }
    }

    public void showAll() {
        for (RadioButton member : members) {
            member.setVisible(true);
        }
    }

    @Override
    public void dispose() {
        UiHelper2.dispose(members);
        members.clear();
    }
}
