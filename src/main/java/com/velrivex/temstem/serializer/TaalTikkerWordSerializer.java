/*
 * Stores a TaalTikkerWord as a one-key JSON object holding only the value of getOriginalWord, and
 * rebuilds the word by passing that string to the TaalTikkerWord constructor. For example, a word
 * whose getOriginalWord() is "kat" is written as {"originalWord":"kat"}.
 */
package com.velrivex.temstem.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.velrivex.temstem.taaltikker.TaalTikkerWord;

import java.lang.reflect.Type;

public class TaalTikkerWordSerializer implements JsonSerializer<TaalTikkerWord>, JsonDeserializer<TaalTikkerWord> {

    private final String ORIGINAL_WORD;

    public TaalTikkerWordSerializer() {
        ORIGINAL_WORD = "originalWord";
    }

    @Override
    public JsonElement serialize(TaalTikkerWord src, Type typeOfSrc, JsonSerializationContext context) {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(ORIGINAL_WORD, src.getOriginalWord());
        return jsonObject;
    }

    @Override
    public TaalTikkerWord deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Requires a JSON object carrying the originalWord key; a bare string or a missing key
        // throws here.
        final String word = json.getAsJsonObject().get(ORIGINAL_WORD).getAsString();
        return new TaalTikkerWord(word);
    }
}
