// Stands in for the race server's thrift request for a user: by uid and password, or by name.
package com.mastercode.dragracing.thrift;

public class GetUserRequest {
    private String uid;
    private String password;
    private String name;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
