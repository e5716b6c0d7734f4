// Stands in for the race server's thrift request that changes a user's data.
package com.mastercode.dragracing.thrift;

public class UserChangeRequest {
    private final String password;
    private String name;

    public UserChangeRequest(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
