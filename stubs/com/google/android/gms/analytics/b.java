// Stand-in for Google Analytics' hit builders under their shortened names (the service is not rebuilt).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class b {

    public static class a_2 {
        /**
         * Keys are plain words here, such as "category" or "action", not the ampersand-prefixed
         * parameter names the Analytics library puts into a hit.
         */
        protected final Map<String, String> hit = new HashMap<>();

        public Map<String, String> a() {
            return hit;
        }
    }

    public static class b_2 extends a_2 {
        public b_2 a(String category) {
            hit.put("category", category);
            return this;
        }

        public b_2 b(String action) {
            hit.put("action", action);
            return this;
        }
    }

    public static class c extends a_2 {
        public c a(String description) {
            hit.put("description", description);
            return this;
        }

        public c a(boolean fatal) {
            hit.put("fatal", String.valueOf(fatal));
            return this;
        }
    }

    public static class e extends a_2 {
        public e a(String variable) {
            hit.put("variable", variable);
            return this;
        }

        public e a(long value) {
            hit.put("value", String.valueOf(value));
            return this;
        }
    }
}
