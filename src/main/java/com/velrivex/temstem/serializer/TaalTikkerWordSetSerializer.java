/*
 * Converts a TaalTikkerWordSet to JSON with its words as a nested array and its syllable count and
 * attempt counters as numbers, and back again. Words go through the Gson context, so each element
 * is handled by whatever adapter is registered for TaalTikkerWord. On reading, the words are
 * collected into a LinkedHashSet subtype that keeps the order of the array.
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
import com.velrivex.temstem.taaltikker.TaalTikkerWordSet;

import java.lang.reflect.Type;
import java.util.LinkedHashSet;
import java.util.Set;

public class TaalTikkerWordSetSerializer implements JsonSerializer<TaalTikkerWordSet>, JsonDeserializer<TaalTikkerWordSet> {

    private final String WORDS, SYLLABLES, ATTEMPTS, CORRECT_ATTEMPTS;

    public TaalTikkerWordSetSerializer() {
        WORDS = "words";
        SYLLABLES = "syllables";
        ATTEMPTS = "attempts";
        CORRECT_ATTEMPTS = "correctAttempts";
    }

    @Override
    public synchronized JsonElement serialize(TaalTikkerWordSet src, Type typeOfSrc, JsonSerializationContext context) {
        final JsonObject jsonObject = new JsonObject();
        // Written as a JSON array in the iteration order of getWords().
        jsonObject.add(WORDS, context.serialize(src.getWords()));
        jsonObject.addProperty(SYLLABLES, src.getSyllables());
        jsonObject.addProperty(ATTEMPTS, src.getAttempts());
        jsonObject.addProperty(CORRECT_ATTEMPTS, src.getCorrectAttempts());
        return jsonObject;
    }

    @Override
    public TaalTikkerWordSet deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = json.getAsJsonObject();

        // TaalTikkerWords gives Gson the element type TaalTikkerWord, which LinkedHashSet.class
        // alone would lose to erasure.
        final Set<TaalTikkerWord> words = context.deserialize(jsonObject.get(WORDS), TaalTikkerWords.class);
        // As with the other numeric keys, a missing syllables, attempts or correctAttempts key
        // gives null from get and a NullPointerException from getAsInt.
        final int syllables = jsonObject.get(SYLLABLES).getAsInt();
        int attempts = jsonObject.get(ATTEMPTS).getAsInt();
        int correctAttempts = jsonObject.get(CORRECT_ATTEMPTS).getAsInt();
        return new TaalTikkerWordSet(words, syllables, attempts, correctAttempts);
    }

    /**
     * Because this is a LinkedHashSet, entries that are equal to an earlier one are dropped: an
     * array holding a, b, a is read back as a set of two, in the order a then b.
     */
    private class TaalTikkerWords extends LinkedHashSet<TaalTikkerWord> {
    }
}
