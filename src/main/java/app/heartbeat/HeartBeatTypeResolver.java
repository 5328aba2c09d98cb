package app.heartbeat;

import androidx.annotation.NonNull;

/** Resolves the heartbeat type for an SDK name. */
public interface HeartBeatTypeResolver {

    /** Possible heartbeat types. */
    enum HeartBeatType {
        /** No heartbeat. */
        NONE(0),
        /** SDK specified type. */
        SDK(1),
        /** Global type. */
        GLOBAL(2),
        /** Combined type. */
        COMBINED(3);
        /**
         * Each type carries a fixed integer code, 0 to 3 in declaration order; COMBINED's 3 equals
         * SDK's 1 plus GLOBAL's 2.
         */
        private final int code;

        HeartBeatType(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    /** Returns the heartbeat type for the given sdkName. */
    @NonNull
    HeartBeatType resolveType(@NonNull String sdkName);
}
