// Stands in for the race server's thrift answer about a user.
package com.mastercode.dragracing.thrift;

public class UserResponse {
    private final String uid;
    private final String name;
    private final String password;

    public UserResponse(String uid, String name, String password) {
        this.uid = uid;
        this.name = name;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the password, only in the answer to a registration
     */
    public String getPassword() {
        return password;
    }
}
