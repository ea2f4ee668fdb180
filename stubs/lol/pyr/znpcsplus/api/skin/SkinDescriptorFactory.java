// Stand-in: ZNPCsPlus API, called members only.
package lol.pyr.znpcsplus.api.skin;

public interface SkinDescriptorFactory {
    /** A skin that stays that of the named player. */
    SkinDescriptor createStaticDescriptor(String name);
}
