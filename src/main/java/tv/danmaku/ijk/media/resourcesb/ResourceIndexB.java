/*
 * Publishes a single int constant in a nested class; neither class can be instantiated from
 * outside.
 */
package tv.danmaku.ijk.media.resourcesb;

public final class ResourceIndexB {

    private ResourceIndexB() {
    }



    public static final class DummyIdsB {

        public static final int ijkplayer_dummy = 0x7f0f0045;

        private DummyIdsB() {
        }
    }
}
