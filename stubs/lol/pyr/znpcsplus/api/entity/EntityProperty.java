// Stand-in: ZNPCsPlus API, called members only.
package lol.pyr.znpcsplus.api.entity;

/** A named property of an NPC, holding values of type T. */
public interface EntityProperty<T> {}
