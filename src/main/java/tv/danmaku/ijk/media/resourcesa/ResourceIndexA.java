/*
 * Exposes one int constant through a nested holder class; private constructors keep both classes
 * from being instantiated.
 */
package tv.danmaku.ijk.media.resourcesa;

public final class ResourceIndexA {

    private ResourceIndexA() {
    }



    public static final class DummyIdsA {

        public static final int ijkplayer_dummy = 0x7f0f0045;

        private DummyIdsA() {
        }
    }
}
