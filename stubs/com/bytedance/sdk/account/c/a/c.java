// Stand-in for the maker's account SDK: the payload of a phone sign-in; i is the signed-in user.
package com.bytedance.sdk.account.c.a;

public class c {
    public final User i;

    public c(User user) {
        i = user;
    }

    public static class User {
        private final long userId;

        public User(long userId) {
            this.userId = userId;
        }

        /** The user id. */
        public long d() {
            return userId;
        }
    }
}
