/*
 * Stores a WordLinkWord as a JSON object with its two strings under "left" and "right", and
 * rebuilds it by passing them, in that order, to the WordLinkWord constructor. For example, left
 * "zon" and right "bloem" become {"left":"zon","right":"bloem"}.
 */
package com.velrivex.temstem.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.velrivex.temstem.wordlink.WordLinkWord;

import java.lang.reflect.Type;

public class WordLinkWordSerializer implements JsonSerializer<WordLinkWord>, JsonDeserializer<WordLinkWord> {

    /**
     * Key names used by both directions, so changing either one stops words saved under the old
     * name from loading.
     */
    private final String LEFT, RIGHT;

    public WordLinkWordSerializer() {
        LEFT = "left";
        RIGHT = "right";
    }

    @Override
    public JsonElement serialize(WordLinkWord src, Type typeOfSrc, JsonSerializationContext context) {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LEFT, src.getLeft());
        jsonObject.addProperty(RIGHT, src.getRight());
        return jsonObject;
    }

    @Override
    public WordLinkWord deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = json.getAsJsonObject();
        // Both keys must be present; a missing one gives null from get and a NullPointerException
        // from getAsString.
        final String left = jsonObject.get(LEFT).getAsString();
        final String right = jsonObject.get(RIGHT).getAsString();
        // Both arguments are strings, so swapping left and right here would compile but reverse
        // every loaded word.
        return new WordLinkWord(left, right);
    }
}
