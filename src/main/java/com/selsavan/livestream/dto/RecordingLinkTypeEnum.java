/*
 * Defines three kinds of recording link, each pairing a numeric code with a display name, and
 * offers two linear lookups that turn a stored code or name back into a constant, returning null
 * when nothing matches.
 */
package com.selsavan.livestream.dto;

import java.io.Serializable;

public enum RecordingLinkTypeEnum implements Serializable
{
    Youtube(1, "Youtube"),
    Vimeo(2, "Vimeo"),

    /**
     * The display name "Mp4" differs in case from the constant MP4, so a lookup by name must pass
     * "Mp4".
     */
    MP4(3, "Mp4");

    private final String name;


    private final int value;

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    RecordingLinkTypeEnum(
            final int value,
            final String name)
    {
        this.name = name;
        this.value = value;
    }

    public static RecordingLinkTypeEnum getStatusEnumByName(String name)
    {
        RecordingLinkTypeEnum[] types = RecordingLinkTypeEnum.values();
        if(types == null)
        {
            return null;
        }
        for (RecordingLinkTypeEnum type:types)
        {
            // equals is case-sensitive and is called on the stored name, so "mp4" finds nothing
            // and a null argument simply never matches, giving null.
            if(type.getName().equals(name))
            {
                return type;
            }
        }
        return null;
    }


    public static RecordingLinkTypeEnum getStatusEnumByValue(int value)
    {
        RecordingLinkTypeEnum[] types = RecordingLinkTypeEnum.values();
        if(types == null)
        {
            return null;
        }
        for (RecordingLinkTypeEnum type:types)
        {
            // Codes are distinct (1 to 3), so at most one constant matches; any other value, such
            // as 0, returns null.
            if(type.getValue() == value)
            {
                return type;
            }
        }
        return null;
    }


}
