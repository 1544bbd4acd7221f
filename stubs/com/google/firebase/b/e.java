package com.google.firebase.b;

/**
 * Stand-in for the remote-config class that the app reaches as e.a().b(), which no registry here
 * serves. It has no network: it only keeps the flag that it is given through a(boolean).
 */
public class e {
    private static final e instance = new e();

    boolean flag;

    public static e a() {
        return instance;
    }

    public e b() {
        return this;
    }

    public void a(boolean flag) {
        this.flag = flag;
    }
}
