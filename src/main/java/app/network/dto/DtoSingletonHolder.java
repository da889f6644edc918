/*
 * Exposes one eagerly created instance, with no members, through the static INSTANCE field.
 */
package app.network.dto;

public final class DtoSingletonHolder {

    public static final DtoSingletonHolder INSTANCE = new DtoSingletonHolder();
}
