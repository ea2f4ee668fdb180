// Stand-in: Paper server API, called members only.
package org.bukkit.persistence;

/** A type that values are stored as; a value counts as present only in its own type. */
public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = () -> Byte.class;

    Class<C> getComplexType();
}
