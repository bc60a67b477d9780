package com.selmerix.view;

/**
 * An emoticon code as it stands in the message text, such as the entries of Emoticons.faceCodes.
 */
final class MimeTag {
    final String prefix;

    MimeTag(String prefix) {
        this.prefix = prefix;
    }
}
