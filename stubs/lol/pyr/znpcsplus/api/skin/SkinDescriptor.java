// Stand-in: ZNPCsPlus API, called members only.
package lol.pyr.znpcsplus.api.skin;

public interface SkinDescriptor {}
