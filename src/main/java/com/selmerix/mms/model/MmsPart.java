package com.selmerix.mms.model;

import java.util.ArrayList;

/**
 * One slide of an MMS: its text part and its media parts, shown for the same time.
 */
public class MmsPart {
    private final MmsPackage pack;
    private final byte kind;
    private final ArrayList<MmsPartBase> parts = new ArrayList<MmsPartBase>();

    public MmsPart(MmsPackage pack, byte kind) {
        this.pack = pack;
        this.kind = kind;
    }

    public void add(MmsPartBase part) {
        parts.add(part);
    }

    public int size() {
        return parts.size();
    }

    public MmsPartBase get(int index) {
        return parts.get(index);
    }

    public boolean hasText() {
        return getTextPart() != null;
    }

    public TextPart getTextPart() {
        for (MmsPartBase part : parts) {
            if (part instanceof TextPart) {
                return (TextPart) part;
            }
        }
        return null;
    }

    public boolean isText() {
        return hasText();
    }

    public TextPart getTextModel() {
        return getTextPart();
    }

    public boolean isImage() {
        return getImage() != null;
    }

    public boolean isAudio() {
        return getAudio() != null;
    }

    public boolean isVideo() {
        return getVideo() != null;
    }

    public MmsImagePart getImage() {
        return (MmsImagePart) first(MmsImagePart.class);
    }

    public MmsAudioPart getAudio() {
        return (MmsAudioPart) first(MmsAudioPart.class);
    }

    public MmsVideoPart getVideo() {
        return (MmsVideoPart) first(MmsVideoPart.class);
    }

    /** The first part of the slide of the given kind, or null. */
    private MmsPartBase first(Class kind) {
        for (MmsPartBase part : parts) {
            if (kind.isInstance(part)) {
                return part;
            }
        }
        return null;
    }

    /** Bytes of all parts of the slide. */
    public int getDataSize() {
        int size = 0;
        for (MmsPartBase part : parts) {
            if (part != null) {
                byte[] data = part.getData();
                size += data == null ? 0 : data.length;
            }
        }
        return size;
    }
}
