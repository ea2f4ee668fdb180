// Stand-in: ZNPCsPlus API, called members only.
package lol.pyr.znpcsplus.api.entity;

public interface EntityPropertyRegistry {
    /** The property of that name, or null. */
    <T> EntityProperty<T> getByName(String name);

    /** The property of that name whose values are of the type, or null. */
    <T> EntityProperty<T> getByName(String name, Class<T> type);
}
