/*
 * Implements the kotlinx JsonNames annotation as an ordinary class holding a names array, so code
 * can build JsonNames values at runtime. Its equals, hashCode and toString all follow the array's
 * content.
 */
package app.network.dto;

import app.vpn.control.LocaleStrings;

import java.util.Arrays;

import kotlinx.serialization.json.JsonNames;

public final class JsonNamesImpl implements JsonNames {

    public final String[] names;

    public JsonNamesImpl(String[] names) {
        super();
        this.names = names;
    }

    @Override
    public String[] names() {
        return names;
    }

    @Override
    public Class annotationType() {
        return JsonNames.class;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof JsonNames)) return false;
        String[] otherNames = ((JsonNames) other).names();
        if (!Arrays.equals(this.names, otherNames)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the array by content and XORs it with a fixed constant, so two arrays that equals
        // treats as equal also hash alike.
        int result = Arrays.hashCode(this.names) ^ 0x17afccb8;
        return result;
    }

    @Override
    public String toString() {
        return LocaleStrings.concat("@kotlinx.serialization.json.JsonNames(names=", Arrays.toString(names), ")");
    }
}
