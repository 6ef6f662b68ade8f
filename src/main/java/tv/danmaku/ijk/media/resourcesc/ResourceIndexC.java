/*
 * Groups one int constant under a nested holder class that cannot be instantiated.
 */
package tv.danmaku.ijk.media.resourcesc;

public final class ResourceIndexC {

    private ResourceIndexC() {
    }



    public static final class DummyIdsC {

        /**
         * A compile-time constant, so callers inline its value when they are compiled.
         */
        public static final int ijkplayer_dummy = 0x7f0f0045;

        private DummyIdsC() {
        }
    }
}
