// Stand-in for the maker's HTTP helpers: a request header of a name and a value.
package com.ss.android.http.legacy.a;

public class a implements com.ss.android.http.legacy.b {
    private final String name;
    private final String value;

    public a(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
