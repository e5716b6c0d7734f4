// Stands in for the race server client's error codes; 620 and 623 are the codes the game itself checks.
package com.mastercode.dragracing.exceptions;

public enum RequestExceptionTypes {
    WRONG_PASSWORD(610, "Unknown user or wrong password"),
    USER_NOT_FOUND(611, "User not found"),
    NAME_SYNTAX(620, "The name must be 1 to 20 characters without '~'"),
    NAME_USED(623, "This name is already used"),
    NO_DATA(630, "No race data yet"),
    WRONG_DATA(631, "Race data is empty"),
    TOURNEY_NOT_FOUND(640, "No such tournament"),
    TOURNEY_NOT_FINISHED(641, "The tournament has not finished yet");

    private final int id;
    private final String text;

    RequestExceptionTypes(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * @return the type with this code, null for an unknown code
     */
    public static RequestExceptionTypes getById(int id) {
        for (RequestExceptionTypes type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
