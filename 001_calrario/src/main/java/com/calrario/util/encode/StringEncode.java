/*
 * Pushes a string through a target charset and back, and returns the text as that charset can
 * represent it. Characters that are malformed or that cannot be mapped are turned into the
 * encoder's replacement bytes rather than causing a failure.
 */
package com.calrario.util.encode;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

import org.apache.commons.lang.StringUtils;

public class StringEncode {
    public static String encode(String text, String oCharSet, String tCharSet) throws UnsupportedEncodingException , CharacterCodingException {
        // Null or empty input returns null, not an empty string.
        if(StringUtils.isEmpty(text)) return null;
        CharBuffer charBuffer = CharBuffer.wrap(text);
        // An unknown charset name makes Charset.forName throw an unchecked exception.
        Charset charset = Charset.forName( tCharSet );
        CharsetEncoder encoder = charset.newEncoder();
        encoder.onMalformedInput(CodingErrorAction.REPLACE);
        encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
        // 버퍼의 유효 길이만큼만 사용한다.
        ByteBuffer bytes = encoder.encode(charBuffer);
        // The bytes are decoded with the same target charset, so replaced characters come back as
        // that charset's replacement text.
        return new String(bytes.array(), bytes.arrayOffset(), bytes.limit(), tCharSet);
    }
}
