/*
 * Converts a WordLinkGame to JSON with its score, elapsed time and attempt count as numbers, and
 * its state and two word sets delegated to the Gson context. Deserialize reads the same six keys
 * by name and passes them to the WordLinkGame constructor. Both word collections are rebuilt into
 * the private LinkedHashSet subtype, which preserves the array order.
 */
package com.velrivex.temstem.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.velrivex.temstem.wordlink.WordLinkGame;
import com.velrivex.temstem.wordlink.WordLinkWord;

import java.lang.reflect.Type;
import java.util.LinkedHashSet;
import java.util.Set;

public class WordLinkGameSerializer implements JsonSerializer<WordLinkGame>, JsonDeserializer<WordLinkGame> {

    /**
     * Key strings shared by serialize and deserialize; a saved game can only be read if these
     * match the names it was written with.
     */
    private final String SCORE, ELAPSED_TIME, ATTEMPTS, STATE, WORDS, REMAINING_WORDS;

    public WordLinkGameSerializer() {
        SCORE = "score";
        ELAPSED_TIME = "elapsedTime";
        ATTEMPTS = "attempts";
        STATE = "state";
        WORDS = "words";
        REMAINING_WORDS = "remainingWords";
    }

    @Override
    public JsonElement serialize(WordLinkGame src, Type typeOfSrc, JsonSerializationContext context) {
        final JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty(SCORE, src.getScore());
        jsonObject.addProperty(ELAPSED_TIME, src.getElapsedTime());
        jsonObject.addProperty(ATTEMPTS, src.getAttempts());
        jsonObject.add(STATE, context.serialize(src.getState()));
        jsonObject.add(WORDS, context.serialize(src.getWords()));
        jsonObject.add(REMAINING_WORDS, context.serialize(src.getRemainingWords()));

        return jsonObject;
    }

    @Override
    public WordLinkGame deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = json.getAsJsonObject();

        // get returns null for an absent key, so the three numeric keys must all be present or
        // getAsInt throws a NullPointerException.
        final int score = jsonObject.get(SCORE).getAsInt();
        final long elapsedTime = jsonObject.get(ELAPSED_TIME).getAsLong();
        final int attempts = jsonObject.get(ATTEMPTS).getAsInt();
        final WordLinkGame.GameState state = context.deserialize(jsonObject.get(STATE), WordLinkGame.GameState.class);
        // Each array is rebuilt into its own set with newly built word objects, so a word present
        // in both arrays becomes two distinct objects after reading.
        final Set<WordLinkWord> words = context.deserialize(jsonObject.get(WORDS), WordLinkWordSet.class);
        final Set<WordLinkWord> remainingWords = context.deserialize(jsonObject.get(REMAINING_WORDS), WordLinkWordSet.class);

        // The constructor takes attempts before score, the reverse of the JSON reads above; both
        // are int, so a swap would compile unnoticed.
        return new WordLinkGame(words, remainingWords, state, attempts, score, elapsedTime);
    }

    /**
     * Empty subclass whose generic superclass tells Gson that the elements are WordLinkWord.
     */
    private class WordLinkWordSet extends LinkedHashSet<WordLinkWord> {
    }
}
